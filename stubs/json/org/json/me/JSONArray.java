/*
 * Stand-in for org.json.me.JSONArray, the Java ME port of org.json, which no registry serves.
 * Only the members the library calls; storage and JSON text are handed on to org.json:json, as in
 * JSONObject of this package.
 */
package org.json.me;

public class JSONArray implements org.json.JSONString {

	private final org.json.JSONArray list = new org.json.JSONArray();

	public JSONArray put(Object value) {
		list.put(value);
		return this;
	}

	public int length() {
		return list.length();
	}

	public Object get(int index) throws JSONException {
		try {
			return list.get(index);
		} catch (RuntimeException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		Object value = get(index);
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
	}

	@Override
	public String toJSONString() {
		return list.toString();
	}

	@Override
	public String toString() {
		return toJSONString();
	}
}
