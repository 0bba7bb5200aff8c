/*
 * Builds an MSFAuditMessage from a request, response and platform, parses its text with org.json
 * and checks what lands under platform.api. The entry fetched from the platform before it is
 * filled still appears first. An array added later is appended after it, and an exception result
 * is written with type Exception.
 */
package com.brivibex.objects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivibex.api_req_res.APIRequestResponse;

import org.json.me.JSONArray;
import org.junit.jupiter.api.Test;

class AuditJsonTest {

	@Test
	void auditMessageHoldsRequestResponseAndPlatformWithEveryApiEntry() throws Exception {
		MSFRequest request = new MSFRequest();
		request.setMsgID("msg-1");
		MSFResponse response = new MSFResponse();
		response.setSvcName("init");
		MSFAuditPlatform platform = new MSFAuditPlatform();
		platform.setSRCIP("127.0.0.1");
		platform.setReqTime(1000L);
		platform.setResTime(1250L);

		// taken before it is filled, as a caller does before the call it records
		APIRequestResponse call = platform.getAPIReqRespObj();
		call.setReqValue("WEBSERVICE", "http://localhost/init");
		call.setResValue("STRING", "done");
		call.setRestime();
		Object firstResTime = call.get("apiResTime");
		// The pause makes a second timestamp differ; the equal value proves setRestime keeps its
		// first time.
		Thread.sleep(5);
		call.setRestime();
		assertEquals(firstResTime, call.get("apiResTime"));

		// what an adapter's getAPIReqRes() returns
		APIRequestResponse query = new APIRequestResponse();
		query.setReqValue("DB_QUERY", "SELECT 1");
		// An exception as result is written with type Exception and a value that includes its
		// message.
		query.setResValue(new IllegalStateException("broken"));
		platform.addToAPI(new JSONArray().put(query));

		// Request and response come out as strings holding their JSON, read with getString, while
		// platform is a nested object.
		org.json.JSONObject json = new org.json.JSONObject(new MSFAuditMessage(request, response, platform).toString());
		assertTrue(json.getString("request").contains("msg-1"));
		assertTrue(json.getString("response").contains("init"));
		org.json.JSONObject platformJson = json.getJSONObject("platform");
		assertEquals("127.0.0.1", platformJson.getString("srcIP"));
		assertEquals(1000L, platformJson.getLong("reqTime"));
		assertEquals(1250L, platformJson.getLong("resTime"));
		org.json.JSONArray api = platformJson.getJSONArray("api");
		// The platform's own entry plus the one added array entry make two.
		assertEquals(2, api.length());
		assertEquals("http://localhost/init", api.getJSONObject(0).getJSONObject("req").getString("value"));
		assertEquals("done", api.getJSONObject(0).getJSONObject("res").getString("value"));
		assertEquals(firstResTime, api.getJSONObject(0).getLong("apiResTime"));
		assertEquals("SELECT 1", api.getJSONObject(1).getJSONObject("req").getString("value"));
		assertEquals("Exception", api.getJSONObject(1).getJSONObject("res").getString("type"));
		assertTrue(api.getJSONObject(1).getJSONObject("res").getString("value").contains("broken"));
	}
}
