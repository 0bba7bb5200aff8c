/*
 * Builds one JSON object that records an API exchange: nested "req" and "res" objects, each
 * holding a type and a value, plus request and response timestamps in epoch milliseconds. The
 * constructor attaches both nested objects once, so the setters change them in place and the outer
 * object shows the change. Each setReqValue call restamps the request time. JSON errors are
 * swallowed, which leaves the affected keys unset.
 */
package com.brivibex.api_req_res;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class APIRequestResponse extends JSONObject {
	JSONObject req, res;
	private  static final String API_REQ_TIME = "apiReqTime";
	private  static final String API_RES_TIME = "apiResTime";
	
	public APIRequestResponse() {
		try {
			this.req = new JSONObject();
			this.res = new JSONObject();
			this.put("req", req);
			this.put("res", res);
		} catch (JSONException e) {
		}
	}
	
	public void setReqValue(String type, Object object) {
		try {
			req.put("type", type);
			req.put("value", object);
			this.put(API_REQ_TIME, System.currentTimeMillis());
		} catch (JSONException e) {
			// Blank type and value
		}
	}
	
	public void setResValue(String type, Object object) {
		try {
			res.put("type", type);
			res.put("value", object);
		} catch (JSONException e) {
			// Blank type and value
		}
	}
	
	public void setResValue(Exception e) {
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			res.put("type", "Exception");
			res.put("value", sw.toString());
			sw = null;
		} catch (JSONException e1) {
			// Blank type and value
		}
	}
	
	public void setRestime() {
		try {
			// Only the first call stamps the response time; later calls keep the earlier value.
			if (!has(API_RES_TIME)) {
				put(API_RES_TIME, System.currentTimeMillis());
			}		
		} catch (JSONException e) {
		}
	}
}
