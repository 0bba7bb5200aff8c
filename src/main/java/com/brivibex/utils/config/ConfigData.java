/*
 * Plain holder for the app identifiers (app ID, form factor, build, app version) that Config
 * passes into every BaseConfig load. Each field is null until it is set, and the toString
 * inherited from MSFObject lists all four.
 */
package com.brivibex.utils.config;

import com.brivibex.objects.MSFObject;

public class ConfigData extends MSFObject {
	
	private String appID;
	private String formFactor;
	private String build;
	private String appVersion;
	
	public String getAppID() {
		return appID;
	}
	public String getFormFactor() {
		return formFactor;
	}
	public String getBuild() {
		return build;
	}
	public String getAppVersion() {
		return appVersion;
	}
	public void setAppID(String appID) {
		this.appID = appID;
	}
	public void setFormFactor(String formFactor) {
		this.formFactor = formFactor;
	}
	public void setBuild(String build) {
		this.build = build;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
		
}
