package com.brivibex.objects;

/**
 * Response header of a service call; its service and info fields are written to the audit rows.
 */
public class MSFResponse extends MSFObject {
	
	/**
	 * Example sets only svcName and appID and still writes an audit row.
	 */
	private String svcGroup;
	private String svcName;
	private String infoID;
	private String infoMsg;
	/**
	 * Written to the APP_ID column of the audit row.
	 */
	private String appID;
	
	public String getSvcGroup() {
		return svcGroup;
	}
	public String getSvcName() {
		return svcName;
	}
	public String getInfoID() {
		return infoID;
	}
	public String getInfoMsg() {
		return infoMsg;
	}
	public String getAppID() {
		return appID;
	}
	public void setSvcGroup(String svcGroup) {
		this.svcGroup = svcGroup;
	}
	public void setSvcName(String svcName) {
		this.svcName = svcName;
	}
	public void setInfoID(String infoID) {
		this.infoID = infoID;
	}
	public void setInfoMsg(String infoMsg) {
		this.infoMsg = infoMsg;
	}
	public void setAppID(String appID) {
		this.appID = appID;
	}
	
}
