package com.brivibex.utils.config.label;

import com.brivibex.objects.MSFObject;

/**
 * One label entry of the label config: code and display value.
 */
public class Label extends MSFObject {
	
	/**
	 * Filled from the code and value columns of LABEL_CONFIG for the asked form factor.
	 */
	private String code;
	private String value;
	
	public String getCode() {
		return code;
	}
	public String getValue() {
		return value;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
}
