/*
 * Runs Init, Config and LatestVersion on each database adapter against one MariaDB. Before each
 * test the schema, a getdate script and seed rows are loaded. Each test then opens its own
 * connection through connect, which keeps it for closing after the test. For the Oracle adapter
 * that connection is passed through OracleStandIn.wrap. Row counts are taken on separate
 * connections, so they see only what the adapters committed.
 */
package com.brivibex.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivibex.TestDatabase;
import com.brivibex.utils.config.BaseConfig;
import com.brivibex.utils.config.Config;
import com.brivibex.utils.config.ConfigData;
import com.brivibex.utils.config.label.Label;
import com.brivibex.utils.config.latest_versions.LatestVersion;
import com.brivibex.utils.config.menu.Menu;
import com.brivibex.utils.config.menu.MenuAccess;
import com.brivibex.utils.config.message.Message;
import com.brivibex.utils.constants.UtilsConstants;
import com.brivibex.utils.exception.APPIDNotFoundException;
import com.brivibex.utils.exception.AdapterNotSupportedException;
import com.brivibex.utils.init.AppData;
import com.brivibex.utils.init.Init;
import com.brivibex.utils.init.VersionUpdateData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import standin.OracleStandIn;

/**
 * Init, Config and LatestVersion on MariaDB: MySQL for real, SQL Server and Oracle through the
 * stand-ins in stubs/.
 */
class AdaptersTest {

	/**
	 * Set by connect and closed after each test, so a test never closes its own connection.
	 */
	private Connection connection;

	@BeforeEach
	void loadSchema() throws Exception {
		// The loading connection is closed before the test opens the one it uses.
		try (Connection c = TestDatabase.connect()) {
			TestDatabase.run(c, "src/main/resources/sql/mysql.sql");
			TestDatabase.run(c, "stubs/mssql/getdate.sql");
			TestDatabase.run(c, "src/test/resources/seed.sql");
		}
	}

	@AfterEach
	void close() throws Exception {
		if (connection != null) {
			connection.close();
		}
	}

	private Connection connect(int adapter) throws Exception {
		connection = TestDatabase.connect();
		// The field keeps the plain connection for closing even when the wrapped one is returned.
		return adapter == UtilsConstants.ORACLE ? OracleStandIn.wrap(connection) : connection;
	}

	/**
	 * Device fields are fixed to the seeded phone; only the build decides whether the device is
	 * known, and the UUID is derived from the id, e.g. uuid-app1.
	 */
	private static AppData app(String appID, String build, String appVersion) {
		AppData appData = new AppData();
		appData.setAppID(appID);
		appData.setBuild(build);
		appData.setOsVersion("14");
		appData.setDeviceType("phone");
		appData.setChannel("store");
		appData.setAppVersion(appVersion);
		appData.setUUID("uuid-" + appID);
		return appData;
	}

	/** Counts committed rows, on a connection of its own. */
	private static int count(String table, String appID) throws Exception {
		try (Connection c = TestDatabase.connect();
				PreparedStatement ps = c.prepareStatement("SELECT COUNT(*) FROM " + table + " WHERE app_id = ?")) {
			ps.setString(1, appID);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		}
	}

	@ParameterizedTest
	@ValueSource(ints = { UtilsConstants.MYSQL, UtilsConstants.ORACLE, UtilsConstants.MSSQL })
	void insertAppDataRegistersAKnownDeviceOnly(int adapter) throws Exception {
		Init init = new Init(adapter);
		Connection c = connect(adapter);

		assertEquals(0, init.insertAppData(c, app("app1", "Pixel", "1.9")));
		assertEquals(1, count("APP_INFO", "app1"));
		assertEquals(1, count("APP_INFO_TRANS", "app1"));
		// Two recorded API entries come from the one call, held by the Init for the audit.
		assertEquals(2, init.getAPIReqRes().length());

		// With an unknown build the result is -1 and APP_INFO gets no row.
		assertEquals(-1, init.insertAppData(c, app("app2", "Nokia", "1.9")));
		assertEquals(0, count("APP_INFO", "app2"));
	}

	@Test
	void insertAppDataBranchesOnMysql() throws Exception {
		Init init = new Init(UtilsConstants.MYSQL);
		Connection c = connect(UtilsConstants.MYSQL);
		assertEquals(0, init.insertAppData(c, app("app1", "Pixel", "1.9")));

		// the app again with a new version: duplicate app id, new transaction
		assertEquals(0, init.insertAppData(c, app("app1", "Pixel", "1.10")));
		assertEquals(1, count("APP_INFO", "app1"));
		assertEquals(2, count("APP_INFO_TRANS", "app1"));

		// The same id and version a second time is refused with -2.
		assertEquals(-2, init.insertAppData(c, app("app1", "Pixel", "1.10")));
		assertEquals(-1, init.insertAppData(c, app("app3", "Pixel", null)));

		// A null AppData or a null connection throws instead of returning a code.
		assertThrows(IllegalArgumentException.class, () -> init.insertAppData(c, null));
		assertThrows(IllegalArgumentException.class, () -> init.insertAppData(null, app("app4", "Pixel", "1.9")));
	}

	@ParameterizedTest
	@ValueSource(ints = { UtilsConstants.MYSQL, UtilsConstants.ORACLE, UtilsConstants.MSSQL })
	void hasVersionUpdate(int adapter) throws Exception {
		Init init = new Init(adapter);
		Connection c = connect(adapter);
		init.insertAppData(c, app("old", "Pixel", "1.9"));
		init.insertAppData(c, app("current", "Pixel", "1.10"));

		// old is on 1.9 and current on 1.10, so only old is offered 1.10, with the seeded url,
		// notes and mandatory flag.
		VersionUpdateData update = init.hasVersionUpdate(c, "old");
		assertTrue(update.isUpdateFound());
		assertEquals("1.10", update.getVersion());
		assertEquals("http://localhost/1.10", update.getUrl());
		assertEquals("new menus", update.getReleaseNotes());
		assertTrue(update.isMandatory());

		assertFalse(init.hasVersionUpdate(c, "current").isUpdateFound());
		// An app id with no APP_INFO row throws rather than reporting no update.
		assertThrows(APPIDNotFoundException.class, () -> init.hasVersionUpdate(c, "unknown"));
	}

	private static ConfigData configData() {
		ConfigData configData = new ConfigData();
		configData.setFormFactor("mobile");
		configData.setBuild("Pixel");
		configData.setAppVersion("1.9");
		return configData;
	}

	/**
	 * Casts each entry to the given type, so a list of the wrong kind fails with
	 * ClassCastException, and maps it to one comparable string.
	 */
	private static <T> List<String> list(BaseConfig<?> config, Class<T> type, Function<T, String> text) {
		return config.getConfigList().stream().map(type::cast).map(text).collect(Collectors.toList());
	}

	/**
	 * Reads key 1 as Message, 2 as Label, 3 as Menu and 4 as MenuAccess entries, in that order.
	 */
	private static List<List<String>> lists(Map<Integer, BaseConfig<?>> configs) {
		return List.of(list(configs.get(1), Message.class, m -> m.getCode() + ":" + m.getValue() + ":" + m.getActionCode()),
				list(configs.get(2), Label.class, l -> l.getCode() + ":" + l.getValue()),
				list(configs.get(3), Menu.class, m -> m.getCode() + ":" + m.getParentCode() + ":" + m.getDisplayOrder()),
				list(configs.get(4), MenuAccess.class, m -> m.getCode() + ":" + m.getAccessType() + ":" + m.isEnabled()));
	}

	@ParameterizedTest
	@ValueSource(ints = { UtilsConstants.MYSQL, UtilsConstants.ORACLE, UtilsConstants.MSSQL })
	void getAllConfig(int adapter) throws Exception {
		Config config = new Config(configData(), adapter);
		Connection c = connect(adapter);

		// Every type is asked for from held version 1, so only rows newer than that come back,
		// including the disabled DROPPED access entry.
		Map<Integer, BaseConfig<?>> configs = config.getAllConfig(c, Map.of(1, 1, 2, 1, 3, 1, 4, 1));
		assertEquals(List.of(List.of("NEW:new:2"), List.of("NEW:new"), List.of("NEW:ROOT:2"),
				List.of("DROPPED:R:false", "NEW:RW:true")), lists(configs));
		// The menu access config reports version 3, its latest, as getLatestVersion below also
		// gives.
		assertEquals(3, configs.get(4).getVersion());
		assertTrue(configs.get(1).isUpdateFound());
		// The recorded API entries hold the query text, which names MESSAGE_CONFIG.
		assertTrue(configs.get(1).getAPIReqRes().toString().contains("MESSAGE_CONFIG"));

		// version 5 is unknown, so every row is loaded
		configs = config.getAllConfig(c, Map.of(1, 5, 2, 5, 3, 5, 4, 5));
		assertEquals(List.of(List.of("NEW:new:2", "OLD:old:1"), List.of("NEW:new", "OLD:old"),
				List.of("NEW:ROOT:2", "OLD:ROOT:1"), List.of("DROPPED:R:false", "NEW:RW:true", "OLD:R:true")), lists(configs));

		// These held versions equal the latest ones (3 for key 4), so each config reports no
		// update and a null list rather than an empty one.
		configs = config.getAllConfig(c, Map.of(1, 2, 2, 2, 3, 2, 4, 3));
		for (BaseConfig<?> baseConfig : configs.values()) {
			assertFalse(baseConfig.isUpdateFound());
			assertNull(baseConfig.getConfigList());
		}
	}

	@Test
	void aNullNumberLoadsAsZeroOnOracle() throws Exception {
		Connection c = connect(UtilsConstants.ORACLE);
		// NULL is written into a number column on the Oracle path to check what it loads as.
		c.createStatement().execute("UPDATE MESSAGE_CONFIG SET action_code = NULL WHERE code = 'NEW'");
		c.createStatement().execute("UPDATE MENU_SORT_CONFIG SET display_order = NULL WHERE menu_code = 'NEW'");
		Map<Integer, BaseConfig<?>> configs = new Config(configData(), UtilsConstants.ORACLE).getAllConfig(c, Map.of(1, 1, 3, 1));
		// The NULL action code loads as 0.
		assertEquals(List.of("NEW:new:0"), list(configs.get(1), Message.class, m -> m.getCode() + ":" + m.getValue() + ":" + m.getActionCode()));
		assertEquals(List.of("NEW:ROOT:0"), list(configs.get(3), Menu.class, m -> m.getCode() + ":" + m.getParentCode() + ":" + m.getDisplayOrder()));
	}

	@ParameterizedTest
	@ValueSource(ints = { UtilsConstants.MYSQL, UtilsConstants.ORACLE, UtilsConstants.MSSQL })
	void getLatestVersion(int adapter) throws Exception {
		LatestVersion latestVersion = new LatestVersion(adapter);
		Connection c = connect(adapter);
		// Only the asked types come back: key 3 is left out of both the list and the map.
		assertEquals(Map.of(1, 2, 2, 2, 4, 3), latestVersion.getLatestVersion(c, new Vector<>(List.of(1, 2, 4)), configData()));
		// An empty list of types throws.
		assertThrows(IllegalArgumentException.class, () -> latestVersion.getLatestVersion(c, new Vector<>(), configData()));
	}

	@Test
	void unknownAdapterIsNotSupported() throws Exception {
		Connection c = connect(UtilsConstants.MYSQL);
		// Config takes adapter 4 at construction and throws only when it queries, whereas Init and
		// LatestVersion throw in their constructors.
		assertThrows(AdapterNotSupportedException.class, () -> new Config(configData(), 4).getAllConfig(c, Map.of(1, 1)));
		assertThrows(AdapterNotSupportedException.class, () -> new Init(0));
		assertThrows(AdapterNotSupportedException.class, () -> new LatestVersion(4));
	}
}
