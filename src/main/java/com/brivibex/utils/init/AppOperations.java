package com.brivibex.utils.init;

import com.brivibex.api_req_res.GetAPIReqRes;
import com.brivibex.utils.exception.APPIDNotFoundException;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Each database adapter implements these operations; getAPIReqRes exposes the request/response log
 * of the last call.
 */
public interface AppOperations extends GetAPIReqRes{

	/*
	 * This function can be used to insert the basic details of the application.
	 * The row is only inserted into the 'APP_INFO' table when the details of
	 * the inserting device have matching details in the APP_VERSION and
	 * DEVICES tables like Device Name, OS Version, Device Type and Channel.
	 * This check is carried out using the passed AppData class to the function.
	 * 
	 * returns 0 on success (also when the appid already exists)
	 * return -1 on failure 
	 * return -2 duplicate transition insert
	 */
	public abstract int insertAppData(Connection connection, AppData appData) throws SQLException, IllegalArgumentException;

	/*
	 * This function uses the database procedure has_version_update
	 * 
	 * return type is of custom class VersionUpdateData
	 */
	public abstract VersionUpdateData hasVersionUpdate(Connection connection, String appID)
			throws SQLException, APPIDNotFoundException, IllegalArgumentException;

}
