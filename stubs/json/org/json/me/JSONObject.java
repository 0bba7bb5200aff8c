/*
 * Stand-in for org.json.me.JSONObject, the Java ME port of org.json, which no registry serves.
 * Only the members the library calls. Storage and JSON text are handed on to org.json:json; a
 * JSONObject or JSONArray of this package put inside another is written out as nested JSON when
 * the text is made, so content added after the put shows up.
 */
package org.json.me;

public class JSONObject implements org.json.JSONString {

	private final org.json.JSONObject map = new org.json.JSONObject();

	public JSONObject put(String key, Object value) throws JSONException {
		try {
			map.put(key, value);
		} catch (RuntimeException e) {
			throw new JSONException(e.getMessage());
		}
		return this;
	}

	public Object get(String key) throws JSONException {
		try {
			return map.get(key);
		} catch (RuntimeException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public boolean has(String key) {
		return map.has(key);
	}

	public JSONObject getJSONObject(String key) throws JSONException {
		Object value = get(key);
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		throw new JSONException("JSONObject[" + key + "] is not a JSONObject.");
	}

	public JSONArray getJSONArray(String key) throws JSONException {
		Object value = get(key);
		if (value instanceof JSONArray) {
			return (JSONArray) value;
		}
		throw new JSONException("JSONObject[" + key + "] is not a JSONArray.");
	}

	public JSONObject optJSONObject(String key) {
		Object value = map.opt(key);
		return value instanceof JSONObject ? (JSONObject) value : null;
	}

	@Override
	public String toJSONString() {
		return map.toString();
	}

	@Override
	public String toString() {
		return toJSONString();
	}
}
