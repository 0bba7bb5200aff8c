/*
 * Static helpers that read values out of nested JSON objects by following a slash-separated key
 * path. Where the last step of a path holds an array instead of an object, the string and object
 * getters fall back to the array getters and use its first element. Failures along the way turn
 * into null rather than exceptions.
 */
package com.brivibex.parsers.xml;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class XMLParser {

	public static String getStringFromXML(String path, String param, JSONObject obj) {
		JSONObject jsonObject = obj;
		try {
			String[] keys = path.split("/");
			for (int i = 0; i < keys.length; i++)
				obj = obj.getJSONObject(keys[i]);
		} catch (Exception e) {
			obj = null;
		}
		// The full path did not resolve, so the last key is retried as an array under its parent
		// path: "a/b/c" becomes parent "a/b" and key "c". A path with no slash makes substring(0,
		// -1) throw, and the method returns null.
		if (obj == null) {
			try {
				JSONArray array = getJsonArrayFromXML(path.substring(0, path.lastIndexOf("/")), path.substring(path.lastIndexOf("/") + 1),
						jsonObject);
				if (array != null) {
					obj = array.getJSONObject(0);
				}
			} catch (Exception e) {
				return null;
			}
		}
		if (obj != null)
			return XMLParser.getString(param, obj);
		else
			return null;
	}

	public static JSONArray getJsonArrayFromXML(String key, JSONObject obj) {
		JSONArray arr = null;
		try {
			arr = obj.getJSONArray(key);
		} catch (Exception e) {
			arr = null;
		}
		// A key that holds a single object rather than an array is wrapped in a one-element array,
		// so callers can loop over one or many the same way.
		if (arr == null) {
			arr = new JSONArray();
			try {
				arr.put(obj.optJSONObject(key));
			} catch (Exception e) {
			}
		}
		return arr;
	}

	public static JSONArray getJsonArrayFromXML(String path, String param, JSONObject obj) {
		JSONArray arr = null;
		try {
			String[] keys = path.split("/");
			for (int i = 0; i < keys.length; i++)
				obj = obj.getJSONObject(keys[i]);
			arr = XMLParser.getJsonArrayFromXML(param, obj);
		} catch (Exception e) {
			arr = null;
		}
		return arr;
	}

	public static JSONObject getJsonObjectFromXML(String path, JSONObject obj) {
		JSONObject jsonObject = obj;
		try {
			String[] keys = path.split("/");
			for (int i = 0; i < keys.length; i++)
				obj = obj.getJSONObject(keys[i]);
		} catch (Exception e) {
			obj = null;
		}
		if (obj == null) {
			try {
				JSONArray array = getJsonArrayFromXML(path.substring(0, path.lastIndexOf("/")),
						path.substring(path.lastIndexOf("/") + 1), jsonObject);
				if (array == null)
					return obj;
				else
					obj = array.getJSONObject(0);
			} catch (Exception e) {
				return null;
			}
		}
		return obj;
	}

	/**
	 * Returns the value as text whatever its JSON type; a missing key or a null object gives null.
	 */
	public static String getString(String key, JSONObject object) {
		try {
			return object.get(key).toString();
		} catch (JSONException e) {
			return null;
		} catch (NullPointerException e) {
			return null;
		}
	}

	public static JSONObject getObject(String key, JSONObject object) {
		return getJsonObjectFromXML(key, object);
	}

	public static JSONArray getJsonArray(String key, JSONObject object) {
		try {
			return object.getJSONArray(key);
		} catch (JSONException e) {
			return null;
		}
	}
}
