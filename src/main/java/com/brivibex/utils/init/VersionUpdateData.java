/*
 * Plain holder with no checks; when updateFound is false the other fields keep their defaults,
 * null and false, so callers test isUpdateFound before reading them.
 */
package com.brivibex.utils.init;

import com.brivibex.objects.MSFObject;

/**
 * Answer of hasVersionUpdate; version, url, release notes and mandatory are set only when an update
 * is found.
 */
public class VersionUpdateData extends MSFObject {
	
	private boolean updateFound;
	private String version;
	private String url;
	private String releaseNotes;
	/**
	 * True for the 1.10 row in the adapter tests, where an app on 1.9 gets that version.
	 */
	private boolean mandatory;
	
	public boolean isUpdateFound() {
		return updateFound;
	}
	public String getVersion() {
		return version;
	}
	public String getUrl() {
		return url;
	}
	public String getReleaseNotes() {
		return releaseNotes;
	}
	public boolean isMandatory() {
		return mandatory;
	}
	public void setUpdateFound(boolean updateFound) {
		this.updateFound = updateFound;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setReleaseNotes(String releaseNotes) {
		this.releaseNotes = releaseNotes;
	}
	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}
	
}
