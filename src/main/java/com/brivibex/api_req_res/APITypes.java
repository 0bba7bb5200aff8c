/*
 * Constants naming the type of a recorded request or response value; each one equals its own name
 * except DB_PROC.
 */
package com.brivibex.api_req_res;

public class APITypes {
	public static final String DB_QUERY = "DB_QUERY";
	public static final String RETURN = "RETURN";
	public static final String RESULTSET = "RESULTSET";
	public static final String WEBSERVICE = "WEBSERVICE";
	public static final String DB_PROC = "DB_PROCEDURE";
	public static final String XML = "XML";
	public static final String STRING = "STRING";
}
