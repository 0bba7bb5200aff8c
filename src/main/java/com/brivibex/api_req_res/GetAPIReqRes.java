/*
 * Contract for objects that can hand back their recorded API exchanges as a JSON array.
 */
package com.brivibex.api_req_res;

import org.json.me.JSONArray;

public interface GetAPIReqRes {
	public JSONArray getAPIReqRes();
}
