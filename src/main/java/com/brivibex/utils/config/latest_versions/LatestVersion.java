/*
 * Routes latest-version lookups to a database-specific `GetLatestVersions` implementation chosen
 * once, in the constructor, from an adapter code. An unknown code makes construction fail, so a
 * built instance always has an implementation. Calls then validate their input and delegate to it.
 * The request/response log also comes from that same implementation.
 */
package com.brivibex.utils.config.latest_versions;

import com.brivibex.api_req_res.GetAPIReqRes;
import com.brivibex.log.Logger;
import com.brivibex.utils.config.ConfigData;
import com.brivibex.utils.config.latest_versions.adapter.LatestVersionsMSSql;
import com.brivibex.utils.config.latest_versions.adapter.LatestVersionsMysql;
import com.brivibex.utils.config.latest_versions.adapter.LatestVersionsOracle;
import com.brivibex.utils.constants.UtilsConstants;
import com.brivibex.utils.exception.AdapterNotSupportedException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.Vector;

import org.json.me.JSONArray;

public class LatestVersion implements GetAPIReqRes{
	private static Logger log = Logger.getLogger(LatestVersion.class);
	private int adapter = 0;
	private GetLatestVersions getLatestVersions;
	
	public LatestVersion(int adapter)throws AdapterNotSupportedException {
		this.adapter = adapter;
		// The implementation is resolved eagerly, so an unsupported adapter fails here rather than
		// at the first lookup.
		getLatestVersions = getLatestVersionsObject();
	}
	
	/**
	 * Maps the `UtilsConstants` codes to implementations and throws for any other value after
	 * logging it.
	 */
	private GetLatestVersions getLatestVersionsObject()throws AdapterNotSupportedException{
		if(adapter == UtilsConstants.MYSQL) {
			return new LatestVersionsMysql();
		} else if(adapter == UtilsConstants.ORACLE) {
			return new LatestVersionsOracle();
		} else if(adapter == UtilsConstants.MSSQL) {
			return new LatestVersionsMSSql();
		} else {
			log.warn("Invalid Adapter : " + adapter);
			throw new AdapterNotSupportedException("Adapter is not found ");
		}
	}
	
	public Map<Integer, Integer> getLatestVersion(Connection connection, Vector<Integer> config, ConfigData configData) 
			throws SQLException, AdapterNotSupportedException{
		// A null or empty list is rejected with an unchecked `IllegalArgumentException` before any
		// database work; the `Vector` is then passed on as a `List`.
		if(config == null || config.size() < 1) {
			throw new IllegalArgumentException("config cannot be null or empty");
		}
		return getLatestVersions.getLatestVersions(connection, config, configData);
	}

	@Override
	public JSONArray getAPIReqRes() {
		return getLatestVersions.getAPIReqRes();
	}
}
