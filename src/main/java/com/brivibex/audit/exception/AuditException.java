/*
 * SQLException that wraps the failure's cause together with the SQL text that was being run.
 */
package com.brivibex.audit.exception;

import java.sql.SQLException;

public class AuditException extends SQLException {

	private static final long serialVersionUID = 1L;
	private String query;
	
	public AuditException(Throwable t, String query)
	{
		super(t);
		this.query = query;
	}
	
	public String getQuery()
	{
		return this.query;
	}
	
}
