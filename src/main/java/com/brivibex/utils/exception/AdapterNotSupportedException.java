/*
 * Checked exception signalling an adapter code that has no matching database implementation.
 */
package com.brivibex.utils.exception;

public class AdapterNotSupportedException extends Exception {

	private static final long serialVersionUID = 1L;

	public AdapterNotSupportedException() {
	
		super();
	
	}

	public AdapterNotSupportedException(String message) {
	
		super(message);
	
	}	
	
}
