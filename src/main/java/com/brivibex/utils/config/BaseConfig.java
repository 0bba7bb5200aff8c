/*
 * Abstract holder for one kind of configuration loaded from a database. Callers use the public
 * getConfig, which records the app identifiers and the caller's version and clears configList,
 * then hands the connection to the subclass's getConfig(Connection). isUpdateFound and the getters
 * read whatever that load leaves in the protected fields.
 */
package com.brivibex.utils.config;

import com.brivibex.api_req_res.GetAPIReqRes;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import org.json.me.JSONArray;

public abstract class BaseConfig<T> implements GetAPIReqRes {
	
	protected int lowerVersion; // request Version of config
	protected ConfigData configData; // App identifiers
	
	protected int version; // Version of new config
	protected JSONArray apiJsonArray;
	protected Vector<T> configList; // List of config object
	
	
	public boolean isUpdateFound()
	{
		// Any difference counts, in either direction: 3 against 3 is no update, while 3 against 5
		// and 5 against 3 are both updates.
		return this.lowerVersion != this.version ;
	}
	
	public int getVersion()
	{
		return this.version;
	}
	
	public int getLowerVersion()
	{
		return this.lowerVersion;
	}

	public Vector<T> getConfigList()
	{
		return this.configList;
	}


	@Override
	public JSONArray getAPIReqRes() {
		return this.apiJsonArray;
	}
	
	public void getConfig(Connection connection, ConfigData configData, int lowerVersion) throws SQLException
	{
		this.configData = configData;
		this.lowerVersion = lowerVersion;
		this.configList = null;
		this.getConfig(connection);
	}
	
	protected abstract void getConfig(Connection connection) throws SQLException;
	
	public ConfigData getConfigData()
	{
		return this.configData;
	}
	
}
