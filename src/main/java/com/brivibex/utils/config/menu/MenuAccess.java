package com.brivibex.utils.config.menu;

import com.brivibex.objects.MSFObject;

/**
 * One menu access entry: a menu code, its access type and whether it is enabled.
 */
public class MenuAccess extends MSFObject {
	
	private String code;
	/**
	 * Disabled entries still come back in the list; the test's DROPPED entry has enabled false.
	 */
	private String accessType;
	/**
	 * A primitive, so it is false until set.
	 */
	private boolean enabled;
	
	public String getCode() {
		return code;
	}
	public String getAccessType() {
		return accessType;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setAccessType(String accessType) {
		this.accessType = accessType;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
}
