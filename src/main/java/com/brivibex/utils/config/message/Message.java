package com.brivibex.utils.config.message;

import com.brivibex.objects.MSFObject;

/**
 * One message entry of the message config: code, text and the action code the app takes.
 */
public class Message extends MSFObject {
	
	private String code;
	private String value;
	/**
	 * An int, so a NULL action_code in MESSAGE_CONFIG loads as 0.
	 */
	private int actionCode;
	
	public String getCode() {
		return code;
	}
	public String getValue() {
		return value;
	}
	public int getActionCode() {
		return actionCode;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public void setActionCode(int actionCode) {
		this.actionCode = actionCode;
	}
	
}
