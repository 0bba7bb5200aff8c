/*
 * Holds the data for one audit row: the request and response it pairs, caller and timing strings,
 * source address, service version, and a map of extra column-to-value pairs. AuditTrans reads
 * these getters to build its insert. It merges the extra map after the standard columns, so an
 * extra key equal to a standard column name replaces that column's value.
 */
package com.brivibex.audit;

import com.brivibex.objects.MSFRequest;
import com.brivibex.objects.MSFResponse;

import java.util.HashMap;

public class AuditObject {
	private String username;
	private String userType;
	private String apiTime;
	private String reqTime;
	private String respTime;
	private String srcIP;
	private String svcVersion;
	
	private MSFRequest msfRequest;
	private MSFResponse msfResponse; 

	/**
	 * Keyed by column name; adding the same key again keeps only the last value.
	 */
	private HashMap<String, Object> extraFieldsMap;
	
	public AuditObject(MSFRequest msfRequest, MSFResponse msfResponse) {
		super();
		this.msfRequest = msfRequest;
		this.msfResponse = msfResponse;
		this.extraFieldsMap = new HashMap<>();
	}

	public MSFRequest getMsfRequest() {
		return msfRequest;
	}

	public MSFResponse getMsfResponse() {
		return msfResponse;
	}

	public String getUsername() {
		return username;
	}

	public String getUserType() {
		return userType;
	}

	public String getApiTime() {
		return apiTime;
	}

	public String getReqTime() {
		return reqTime;
	}

	public String getRespTime() {
		return respTime;
	}
	
	public String getSrcIP() {
		return srcIP;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public void setApiTime(String apiTime) {
		this.apiTime = apiTime;
	}

	public void setReqTime(String reqTime) {
		this.reqTime = reqTime;
	}

	public void setRespTime(String respTime) {
		this.respTime = respTime;
	}

	public void setSrcIP(String srcIP) {
		this.srcIP = srcIP;
	}

	public String getSvcVersion() {
		return svcVersion;
	}

	public void setSvcVersion(String svcVersion) {
		this.svcVersion = svcVersion;
	}

	public void addColumnNameValue(String key, Object value){
		this.extraFieldsMap.put(key, value);
	}

	public HashMap<String, Object> getExtraFieldsMap() {
		return extraFieldsMap;
	}
}
