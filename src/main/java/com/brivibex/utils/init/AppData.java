/*
 * Holds one install's fields as plain get and set pairs with no checks of their own;
 * Init.insertAppData reads them. The adapter tests show the app id keying APP_INFO, while each new
 * app version of that id adds a row to APP_INFO_TRANS.
 */
package com.brivibex.utils.init;

import com.brivibex.objects.MSFObject;

/**
 * Details of one app install, written by insertAppData to APP_INFO and APP_INFO_TRANS; build, os
 * version, device type and channel must match a known device and app version.
 */
public class AppData extends MSFObject {
	
	/**
	 * Registering this id again with another app version adds only an APP_INFO_TRANS row; with the
	 * same version insertAppData returns -2.
	 */
	private String appID;
	/**
	 * Matched with the build against the seeded APP_VERSION rows, as with 'store' in the example.
	 */
	private String channel;
	private String appName;
	private String build;
	private String osVendor;
	private String osName;
	private String vendor;
	private String IMEI;
	private String model;
	private String screen;
	private String gps;
	private String IMSI;
	private String osType;
	private String deviceType;
	private String display;
	private String keyboard;
	private String cellular;
	private String osVersion;
	/**
	 * A null value makes insertAppData return -1 rather than throw, as for an unknown device. The
	 * adapter tests expect 1.10 to count as newer than 1.9 in hasVersionUpdate, so the value is
	 * not ordered as plain text.
	 */
	private String appVersion;
	/**
	 * Set per install in the tests, as uuid- followed by the app id; the Oracle adapter writes
	 * APP_INFO_TRANS with it.
	 */
	private String UUID;
	
	public String getAppID() {
		return appID;
	}
	public String getChannel() {
		return channel;
	}
	public String getAppName() {
		return appName;
	}
	public String getBuild() {
		return build;
	}
	public String getOsVendor() {
		return osVendor;
	}
	public String getOsName() {
		return osName;
	}
	public String getVendor() {
		return vendor;
	}
	public String getIMEI() {
		return IMEI;
	}
	public String getModel() {
		return model;
	}
	public String getScreen() {
		return screen;
	}
	public String getGps() {
		return gps;
	}
	public String getIMSI() {
		return IMSI;
	}
	public String getOsType() {
		return osType;
	}
	public String getDeviceType() {
		return deviceType;
	}
	public String getDisplay() {
		return display;
	}
	public String getKeyboard() {
		return keyboard;
	}
	public String getCellular() {
		return cellular;
	}
	public String getOsVersion() {
		return osVersion;
	}
	public String getAppVersion() {
		return appVersion;
	}
	public String getUUID() {
		return UUID;
	}
	public void setAppID(String appID) {
		this.appID = appID;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public void setBuild(String build) {
		this.build = build;
	}
	public void setOsVendor(String osVendor) {
		this.osVendor = osVendor;
	}
	public void setOsName(String osName) {
		this.osName = osName;
	}
	public void setVendor(String vendor) {
		this.vendor = vendor;
	}
	public void setIMEI(String IMEI) {
		this.IMEI = IMEI;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public void setScreen(String screen) {
		this.screen = screen;
	}
	public void setGps(String gps) {
		this.gps = gps;
	}
	public void setIMSI(String IMSI) {
		this.IMSI = IMSI;
	}
	public void setOsType(String osType) {
		this.osType = osType;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	public void setDisplay(String display) {
		this.display = display;
	}
	public void setKeyboard(String keyboard) {
		this.keyboard = keyboard;
	}
	public void setCellular(String cellular) {
		this.cellular = cellular;
	}
	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public void setUUID(String UUID) {
		this.UUID = UUID;
	}
	
}
