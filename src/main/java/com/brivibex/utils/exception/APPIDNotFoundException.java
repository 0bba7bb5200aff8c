/*
 * Unchecked exception thrown by the hasVersionUpdate implementations when has_version_update
 * returns no rows; each constructor just forwards its arguments to RuntimeException.
 */
package com.brivibex.utils.exception;

public class APPIDNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public APPIDNotFoundException() {
	
		super();
	
	}

	public APPIDNotFoundException(String message) {
	
		super(message);
	
	}

	public APPIDNotFoundException(Throwable cause) {
	
		super(cause);
	
	}

	public APPIDNotFoundException(String message, Throwable cause) {
	
		super(message, cause);
	
	}
}
