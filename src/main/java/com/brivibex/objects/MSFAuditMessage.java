/*
 * Builds one audit record as a JSON object with request, response and platform keys; a
 * JSONException from put is ignored.
 */
package com.brivibex.objects;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class MSFAuditMessage extends JSONObject {
	
	public MSFAuditMessage(MSFRequest msfRequest, MSFResponse msfResponse, MSFAuditPlatform auditPlatform) {
		
		try {
			this.put("request", msfRequest);
			this.put("response", msfResponse);
			this.put("platform", auditPlatform);
		} catch (JSONException e) {
		}
	}
	
}
