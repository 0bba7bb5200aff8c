/*
 * Collects audit details as a JSON object: source IP, service version, request and response times,
 * and an "api" array of per-call entries. The constructor creates that array, puts it under "api"
 * and keeps it in a field, and both addToAPI methods append to the array in that field. A failing
 * put in any setter is ignored, so that key is simply not set.
 */
package com.brivibex.objects;

import com.brivibex.api_req_res.APIRequestResponse;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class MSFAuditPlatform extends JSONObject {
	
	private JSONArray api = null;

	public MSFAuditPlatform() {
		api = new JSONArray();
		try {
			this.put("api", api);
		} catch (JSONException e) {
		}
	}
	
	public void setSRCIP(String IP) {
		try {
			this.put("srcIP", IP);
		} catch (JSONException e) {
		}
	}
	
	public void setSvcVersion(String svcVersion) {
		try {
			this.put("svcVersion", svcVersion);
		} catch (JSONException e) {
		}
	}

	
	public void setReqTime(Long reqTime) {
		try {
			this.put("reqTime", reqTime);
		} catch (JSONException e) {
		}
	}
	
	public void setResTime(Long resTime) {
		try {
			this.put("resTime", resTime);
		} catch (JSONException e) {
		}
	}
	
	public void addToAPI(APIRequestResponse apiReqResp) {
		this.api.put(apiReqResp);
	}
	
	/**
	 * Copies each element of the given array into the "api" array; a null array adds nothing, and
	 * an element whose get fails is skipped.
	 */
	public void addToAPI(JSONArray jsonArray) {
		if(jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					this.api.put(jsonArray.get(i));
				} catch (JSONException e) {
				}
			}			
		}
	}
	
	/**
	 * The new entry is appended before it is returned, so the caller fills in its fields after it
	 * is already in the list.
	 */
	public APIRequestResponse getAPIReqRespObj() {
		APIRequestResponse apiReqResp = new APIRequestResponse();
		this.addToAPI(apiReqResp);
		return apiReqResp;
	}
}
