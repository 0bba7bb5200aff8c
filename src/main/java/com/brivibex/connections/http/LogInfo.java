/*
 * Collects the fields of one HTTP call as a JSON object under short keys, so it can be written as
 * a single log line. setStartTime stores the start both as a number and as a formatted REQT
 * string. setStatus then stamps REST and the elapsed TT, so setStartTime must be called first,
 * otherwise TT is measured from zero. JSON put and get errors are swallowed.
 */
package com.brivibex.connections.http;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class LogInfo extends JSONObject {
	public static final String RETURN_CODE = "RC";
	public static final String REQ_FIELDS = "REQF";
	public static final String RESPONSE = "RES";
	public static final String REQ = "REQ";
	public static final String STATUS = "ST";
	public static final String TIMETAKEN = "TT";
	public static final String HEADERS = "HEAD";
	public static final String REQT = "REQT";
	public static final String REST = "REST";
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
	
	private long startTime;

	public LogInfo() {

	}

	public String getReturnCode() {
		return getValue(RETURN_CODE).toString();
	}

	public void setReturnCode(int returnCode) {
		putValue(RETURN_CODE, returnCode);
	}

	public String getField() {
		return getValue(REQ_FIELDS).toString();
	}

	public void setField(String field) {
		putValue(REQ_FIELDS, field);
	}

	public String getResponse() {
		return getValue(RESPONSE).toString();
	}

	/**
	 * An empty body is logged as a marker string instead of an empty value; a null response throws
	 * on isEmpty.
	 */
	public void setResponse(String response) {
		if (response.isEmpty()) {
			response = "--res--skipped";
		}
		putValue(RESPONSE, response);
	}

	public String getUrl() {
		return getValue(REQ).toString();
	}

	public void setUrl(String url) {
		putValue(REQ, url);
	}

	public boolean isStatus() {
		// If STATUS was never set, getValue returns a plain Object and this cast throws.
		return (boolean) getValue(STATUS);
	}

	public void setStatus(boolean status) {
		putValue(STATUS, status);
		setEndTime(System.currentTimeMillis());
	}

	private void setEndTime(long respTime) {
		putValue(REST, formatDateTime(respTime));
		// Elapsed milliseconds; for example a start of 1000 and an end of 1250 give TT 250.
		putValue(TIMETAKEN, respTime - startTime);
	}

	public void setMiscData(HashMap<String, Object> data) {
		for (Map.Entry<String, Object> entry : data.entrySet()) {
			putValue(entry.getKey(), entry.getValue());
		}
	}
	
	public void setHeaders(Map<String, String> data) {
		putValue(HEADERS, data);
	}
	
	private void putValue(String key, Object value) {
		try {
			this.put(key, value);
		} catch (JSONException e) {

		}
	}
	
	/**
	 * A missing key yields a new Object rather than an exception, so the String getters return
	 * that object's default text.
	 */
	private Object getValue(String key) {
		try {
			return this.get(key);
		} catch (JSONException e) {
			return new Object();
		}
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
		putValue(REQT, formatDateTime(startTime));
	}
	
	private String formatDateTime(long time) {
		// A new formatter is built on each call; it formats in the default time zone with
		// millisecond precision.
		SimpleDateFormat toFormat = new SimpleDateFormat(DATE_FORMAT);
		return toFormat.format(time);
	}
}
