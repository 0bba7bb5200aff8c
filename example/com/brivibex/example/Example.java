/*
 * Runs the library end to end on one connection: it loads the schema and seeds a device, two app
 * versions, version rows and one message and one label entry. It then registers an install with
 * Init and asks it for an update. Config and LatestVersion read the configs, and AuditTrans writes
 * one audit row. The seeding has to come first, because insertAppData writes only an install whose
 * device and version are already known.
 */
package com.brivibex.example;

import com.brivibex.TestDatabase;
import com.brivibex.audit.AuditObject;
import com.brivibex.audit.AuditTrans;
import com.brivibex.objects.MSFRequest;
import com.brivibex.objects.MSFResponse;
import com.brivibex.utils.config.BaseConfig;
import com.brivibex.utils.config.Config;
import com.brivibex.utils.config.ConfigData;
import com.brivibex.utils.config.latest_versions.LatestVersion;
import com.brivibex.utils.constants.UtilsConstants;
import com.brivibex.utils.helper.Helper;
import com.brivibex.utils.init.AppData;
import com.brivibex.utils.init.Init;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The library's jobs on the local MariaDB (see TestDatabase for the settings): loads the schema,
 * adds a device, app versions and config rows, then registers an app, checks for an update, loads
 * the configs and latest versions and writes an audit row.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// The connection closes when main ends, also when a step throws.
		try (Connection connection = TestDatabase.connect()) {
			TestDatabase.run(connection, "src/main/resources/sql/mysql.sql");
			try (Statement st = connection.createStatement()) {
				// The device and version fields here match the AppData set below (Pixel, 14,
				// phone, store, 1.0); with an unknown build, the adapter tests show insertAppData
				// returning -1 and writing nothing.
				st.execute("INSERT INTO DEVICES (id, name, os_version, type) VALUES (1, 'Pixel', '14', 'phone')");
				st.execute("INSERT INTO APP_VERSION (device_id, channel, version, url, release_notes, mandatory)"
						+ " VALUES (1, 'store', '1.0', 'http://localhost/1.0', 'first', FALSE), (1, 'store', '1.1', 'http://localhost/1.1', 'menus', FALSE)");
				st.execute("INSERT INTO VERSION_MASTER (type, form_factor, version, created_at) VALUES ('message', 'mobile', 1, NOW() - INTERVAL 1 DAY), ('label', 'mobile', 1, NOW() - INTERVAL 1 DAY)");
				st.execute("INSERT INTO MESSAGE_CONFIG (code, value, action_code, form_factor) VALUES ('WELCOME', 'Welcome!', 0, 'mobile')");
				st.execute("INSERT INTO LABEL_CONFIG (code, value, form_factor) VALUES ('OK', 'Ok', 'mobile')");
			}

			AppData appData = new AppData();
			appData.setAppID(Helper.generateAPPID("example"));
			appData.setBuild("Pixel");
			appData.setOsVersion("14");
			appData.setDeviceType("phone");
			appData.setChannel("store");
			appData.setAppVersion("1.0");
			Init init = new Init(UtilsConstants.MYSQL);
			// Prints 0 when the install is written; the adapter tests show -2 for the same app id
			// and version registered again.
			System.out.println("insertAppData: " + init.insertAppData(connection, appData));
			// The install is at 1.0 and 1.1 is seeded for the same device and channel, so 1.1 is
			// the version the check can offer.
			System.out.println("hasVersionUpdate: " + init.hasVersionUpdate(connection, appData.getAppID()));

			ConfigData configData = new ConfigData();
			configData.setFormFactor("mobile");
			Map<Integer, BaseConfig<?>> configs = new Config(configData, UtilsConstants.MYSQL).getAllConfig(connection,
					Map.of(UtilsConstants.MESSAGE, 0, UtilsConstants.LABEL, 0));
			configs.forEach((type, config) -> System.out.println("config " + type + " version " + config.getVersion() + ": " + config.getConfigList()));
			System.out.println("latest versions: " + new LatestVersion(UtilsConstants.MYSQL).getLatestVersion(connection,
					new Vector<>(List.of(UtilsConstants.MESSAGE, UtilsConstants.LABEL)), configData));

			MSFRequest request = new MSFRequest();
			request.setMsgID(Helper.generateMsgID());
			MSFResponse response = new MSFResponse();
			response.setSvcName("example");
			response.setAppID(appData.getAppID());
			// Only the message id, service name and app id are filled in before the row is
			// written.
			new AuditTrans().addTrans(connection, new AuditObject(request, response));
			System.out.println("audit row written for message " + request.getMsgID());
		}
	}
}
