package com.brivibex.objects;

/**
 * Request header of a service call; the message id is written to the audit rows.
 */
public class MSFRequest extends MSFObject {
	
	/**
	 * Written to the MSG_ID column of the audit row.
	 */
	private String msgID;
	
	public String getMsgID() {
		return msgID;
	}
	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}
	
}
