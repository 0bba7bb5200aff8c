package com.brivibex.utils.init.adapter;

/**
 * Oracle adapter: the same flow and SQL as the MySQL one (INSERT ... SELECT ... FROM DUAL WHERE
 * EXISTS, APP_INFO_TRANS with UUID, has_version_update), with Oracle's error codes: 1 (ORA-00001,
 * unique constraint) for a duplicate and 1400 (ORA-01400, cannot insert NULL) for a missing value.
 */
public class InitOracle extends InitMysql {

	public InitOracle() {
		// Set after InitMysql's constructor has run, so these replace its codes in the inherited
		// flow.
		duplicateErrorCode = 1;
		nullErrorCode = 1400;
	}

}
