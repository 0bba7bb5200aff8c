/*
 * Stand-in for org.json.me.JSONException, the Java ME port of org.json, which no registry serves.
 * Only what the library calls; checked, as the library's catch blocks expect.
 */
package org.json.me;

public class JSONException extends Exception {

	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}
}
