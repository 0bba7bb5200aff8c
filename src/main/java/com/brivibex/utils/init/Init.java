package com.brivibex.utils.init;

import com.brivibex.api_req_res.GetAPIReqRes;
import com.brivibex.log.Logger;
import com.brivibex.utils.constants.UtilsConstants;
import com.brivibex.utils.exception.APPIDNotFoundException;
import com.brivibex.utils.exception.AdapterNotSupportedException;
import com.brivibex.utils.init.adapter.InitMSSql;
import com.brivibex.utils.init.adapter.InitMysql;
import com.brivibex.utils.init.adapter.InitOracle;

import java.sql.Connection;
import java.sql.SQLException;

import org.json.me.JSONArray;

/**
 * Front end that validates arguments and delegates to the adapter chosen once at construction.
 */
public class Init implements GetAPIReqRes {

	private static Logger log = Logger.getLogger(Init.class);

	private int adapter = 0;
	
	private AppOperations appOperations = null;

	public Init(int adapter) throws AdapterNotSupportedException {
		this.adapter = adapter;
		// Resolved eagerly so a bad adapter code fails in the constructor, not at the first call.
		appOperations = getAppOperationsObject();
	}


	/*
	 * This function can be used to insert the basic details of the application.
	 * The row is only inserted into the 'APP_INFO' table when the details of
	 * the inserting device have matching details in the APP_VERSION and
	 * DEVICES tables like Device Name, OS Version, Device Type and Channel.
	 * 
	 * returns 0 on success (also when the appid already exists)
	 * return -1 on failure
	 * return -2 duplicate transition insert
	 */
	public int insertAppData(Connection connection, AppData appData) throws SQLException, IllegalArgumentException {

		// Adapters dereference both arguments without checks, so nulls are rejected here first.
		if (appData == null) {

			throw new IllegalArgumentException("AppData cannot be null");
		}

		if (connection == null) {

			throw new IllegalArgumentException("Connection cannot be null");
		}

		return appOperations.insertAppData(connection, appData);

	}

	/*
	 * This function uses the database procedure has_version_update
	 * 
	 * return type is of custom class VersionUpdateData
	 */
	public VersionUpdateData hasVersionUpdate(Connection connection, String appID)
			throws SQLException, APPIDNotFoundException, IllegalArgumentException {

		if (connection == null) {

			throw new IllegalArgumentException("Connection cannot be null");
		}

		// appID is not checked here; a null is passed straight to the procedure.
		return appOperations.hasVersionUpdate(connection, appID);

	}

	/*
	 * Picks the database-specific implementation for the configured adapter.
	 */
	private AppOperations getAppOperationsObject() throws AdapterNotSupportedException {

		if (adapter == UtilsConstants.MYSQL) {

			return new InitMysql();

		} else if (adapter == UtilsConstants.ORACLE) {
			
			return new InitOracle();

		} else if (adapter == UtilsConstants.MSSQL) {
			return new InitMSSql();

		} else {
			
			log.warn("Invalid Adapter : " + adapter);
			throw new AdapterNotSupportedException("Adapter is not found ");
		}

	}

	@Override
	public JSONArray getAPIReqRes() {
		// Returns the log of the adapter's most recent call; null before any call.
		return appOperations.getAPIReqRes();
	}

}
