/*
 * Loads message, label, menu and menu-access configuration for one app from a database, choosing a
 * dialect-specific BaseConfig subclass by the adapter code fixed at construction. getAllConfig
 * walks a map from config type to the caller's version and, for each type it recognises, creates
 * the matching object and runs its load with the stored ConfigData. Results come back keyed by
 * type, and types it does not recognise are left out. An adapter code matching none of the three
 * supported constants only shows up when the first config is requested, as
 * AdapterNotSupportedException.
 */
package com.brivibex.utils.config;

import com.brivibex.log.Logger;
import com.brivibex.utils.config.label.Label;
import com.brivibex.utils.config.label.adapter.LabelMSSqlConfig;
import com.brivibex.utils.config.label.adapter.LabelMysqlConfig;
import com.brivibex.utils.config.label.adapter.LabelOracleConfig;
import com.brivibex.utils.config.menu.Menu;
import com.brivibex.utils.config.menu.MenuAccess;
import com.brivibex.utils.config.menu.adapter.MenuAccessMSSqlConfig;
import com.brivibex.utils.config.menu.adapter.MenuAccessMysqlConfig;
import com.brivibex.utils.config.menu.adapter.MenuAccessOracleConfig;
import com.brivibex.utils.config.menu.adapter.MenuMSSqlConfig;
import com.brivibex.utils.config.menu.adapter.MenuMysqlConfig;
import com.brivibex.utils.config.menu.adapter.MenuOracleConfig;
import com.brivibex.utils.config.message.Message;
import com.brivibex.utils.config.message.adapter.MessageMSSqlConfig;
import com.brivibex.utils.config.message.adapter.MessageMysqlConfig;
import com.brivibex.utils.config.message.adapter.MessageOracleConfig;
import com.brivibex.utils.constants.UtilsConstants;
import com.brivibex.utils.exception.AdapterNotSupportedException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class Config {

	private ConfigData configData;
	/**
	 * Checked against UtilsConstants.MYSQL, ORACLE and MSSQL in each private factory; the
	 * constructor accepts any int without checking it.
	 */
	private int adapter = 0;

	private static Logger log = Logger.getLogger(Config.class);

	/**
	 * The same ConfigData is handed to every load this instance makes, so its app identifiers
	 * scope all four config kinds.
	 */
	public Config(ConfigData configData, int adapter) {
		this.configData = configData;
		this.adapter = adapter;
	}

/*
Config Type
	
1. MSG
2. LABEL
3. MENU
4. MENU ACCESS

*/
	
	public Map<Integer, BaseConfig<?>> getAllConfig(Connection connection, Map<Integer, Integer> configVersionMap)
			throws SQLException, AdapterNotSupportedException, IllegalArgumentException {

		// Nulls are rejected up front with IllegalArgumentException, before any object is created
		// or any query is run.
		if (connection == null)
			throw new IllegalArgumentException("Connection cannot be null");
		if (configVersionMap == null)
			throw new IllegalArgumentException("config version map cannot be null");

		// A new map on each call; each type appears at most once because configVersionMap already
		// has unique keys.
		Map<Integer, BaseConfig<?>> map = new HashMap<Integer, BaseConfig<?>>();

		/*
		Iterate over configVersionMap where key is Type [Msg, label, menu, menuAccess] and value is version
		if Type if Msg then call getMsgConfig function 
		if Type is label, then call getLabelConfig function
		....
		*/
		
		for (Map.Entry<Integer, Integer> entry : configVersionMap.entrySet()) {
			log.debug("TYPE : " + entry.getKey() + " | VERSION : " + entry.getValue());

			// The entry's value is the version the caller already has. For example, MESSAGE mapped
			// to 4 loads messages with lowerVersion 4, and that result's isUpdateFound is true
			// only if its version field is not 4. An exception from any load leaves this loop, so
			// configs already loaded in this call are lost.
			if (entry.getKey() == UtilsConstants.MESSAGE)
				map.put(UtilsConstants.MESSAGE, this.getMsgConfig(connection, entry.getValue()));
			if (entry.getKey() == UtilsConstants.LABEL)
				map.put(UtilsConstants.LABEL, this.getLabelConfig(connection, entry.getValue()));
			if (entry.getKey() == UtilsConstants.MENU)
				map.put(UtilsConstants.MENU, this.getMenuConfig(connection, entry.getValue()));
			if (entry.getKey() == UtilsConstants.MENU_ACCESS)
				map.put(UtilsConstants.MENU_ACCESS, this.getMenuAccessConfig(connection, entry.getValue()));

		}

		// return config objects in map list.
		return map;
	}

	/**
	 * Each of the four public getters builds a new dialect-specific object on every call, then
	 * loads it with this instance's ConfigData and the given version; nothing is cached between
	 * calls.
	 */
	public BaseConfig<Message> getMsgConfig(Connection connection, int version)
			throws SQLException, AdapterNotSupportedException {

		BaseConfig<Message> baseConfig = getMsgConfigObject();
		// A failing load throws SQLException here, and the object is not returned.
		baseConfig.getConfig(connection, configData, version);
		return baseConfig;
	}

	public BaseConfig<Label> getLabelConfig(Connection connection, int version)
			throws SQLException, AdapterNotSupportedException {
		BaseConfig<Label> baseConfig = getLabelConfigObject();
		baseConfig.getConfig(connection, configData, version);

		return baseConfig;
	}

	public BaseConfig<Menu> getMenuConfig(Connection connection, int version)
			throws SQLException, AdapterNotSupportedException {
		BaseConfig<Menu> baseConfig = getMenuConfigObject();
		baseConfig.getConfig(connection, configData, version);

		return baseConfig;
	}

	public BaseConfig<MenuAccess> getMenuAccessConfig(Connection connection, int version)
			throws SQLException, AdapterNotSupportedException {
		BaseConfig<MenuAccess> baseConfig = getMenuAccessConfigObject();
		baseConfig.getConfig(connection, configData, version);

		return baseConfig;
	}

	// Private

	
	
	private BaseConfig<Message> getMsgConfigObject() throws AdapterNotSupportedException {
		// returns objects of MySQL, Oracle, MS SQL
		if (this.adapter == UtilsConstants.MYSQL)
			return new MessageMysqlConfig();
		else if (this.adapter == UtilsConstants.ORACLE)
			return new MessageOracleConfig();		
		else if (this.adapter == UtilsConstants.MSSQL)
			return new MessageMSSqlConfig();

		// Reached only when no adapter branch returned; the bad code is logged before the
		// exception.
		log.warn("Invalid Adapter : " + adapter);
		throw new AdapterNotSupportedException("Adapter is not found ");

	}

	/**
	 * Same dispatch as getMsgConfigObject, for menu-access configuration.
	 */
	private BaseConfig<MenuAccess> getMenuAccessConfigObject() throws AdapterNotSupportedException {
		// returns objects of MySQL, Oracle, MS SQL
		if (this.adapter == UtilsConstants.MYSQL)
			return new MenuAccessMysqlConfig();
		else if (this.adapter == UtilsConstants.ORACLE)
			return new MenuAccessOracleConfig();
		else if (this.adapter == UtilsConstants.MSSQL)
			return new MenuAccessMSSqlConfig();

		log.warn("Invalid Adapter : " + adapter);
		throw new AdapterNotSupportedException("Adapter is not found ");
	}

	/**
	 * Same dispatch, for label configuration.
	 */
	private BaseConfig<Label> getLabelConfigObject() throws AdapterNotSupportedException {
		// returns objects of MySQL, Oracle, MS SQL
		if (this.adapter == UtilsConstants.MYSQL)
			return new LabelMysqlConfig();
		else if (this.adapter == UtilsConstants.ORACLE)
			return new LabelOracleConfig();
		else if (this.adapter == UtilsConstants.MSSQL)
			return new LabelMSSqlConfig();

		log.warn("Invalid Adapter : " + adapter);
		throw new AdapterNotSupportedException("Adapter is not found ");
	}

	/**
	 * Same dispatch, for menu configuration; an unknown adapter fails the same way.
	 */
	private BaseConfig<Menu> getMenuConfigObject() throws AdapterNotSupportedException {
		// returns objects of MySQL, Oracle, MS SQL
		if (this.adapter == UtilsConstants.MYSQL)
			return new MenuMysqlConfig();
		else if (this.adapter == UtilsConstants.ORACLE)
			return new MenuOracleConfig();
		else if (this.adapter == UtilsConstants.MSSQL)
			return new MenuMSSqlConfig();
		log.warn("Invalid Adapter : " + adapter);
		throw new AdapterNotSupportedException("Adapter is not found ");
	}
	
}
