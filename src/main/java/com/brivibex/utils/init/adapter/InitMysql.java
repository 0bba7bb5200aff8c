/*
 * MySQL implementation of app registration and the version-update check. Each public call replaces
 * apiJsonArray and appends one APIRequestResponse record per statement, holding the SQL text,
 * response time and result or exception, for getAPIReqRes to return afterwards. insertAppData adds
 * an APP_INFO row guarded by a device/version match, then an APP_INFO_TRANS row, in one manual
 * transaction. Database error codes are read from the two protected fields rather than written
 * inline. hasVersionUpdate calls the has_version_update procedure and maps its first row into a
 * VersionUpdateData.
 */
package com.brivibex.utils.init.adapter;

import com.brivibex.api_req_res.APIRequestResponse;
import com.brivibex.api_req_res.APITypes;
import com.brivibex.log.Logger;
import com.brivibex.utils.exception.APPIDNotFoundException;
import com.brivibex.utils.helper.Helper;
import com.brivibex.utils.init.AppData;
import com.brivibex.utils.init.AppOperations;
import com.brivibex.utils.init.VersionUpdateData;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class InitMysql implements AppOperations {

	private static Logger log = Logger.getLogger(InitMysql.class);

	/**
	 * Records of the most recent insertAppData or hasVersionUpdate call; null before the first
	 * one.
	 */
	private JSONArray apiJsonArray = null;

	// MySQL's duplicate entry and "column cannot be null" error codes; InitOracle sets Oracle's.
	protected int duplicateErrorCode = 1062;
	protected int nullErrorCode = 1048;
	/**
	 * Returns 0 when APP_INFO gets the row or already has it and the APP_INFO_TRANS insert
	 * commits. Returns -1 when no device/version row matches or the second insert hits
	 * nullErrorCode, and -2 when it hits duplicateErrorCode; other SQLExceptions propagate.
	 */
	@Override
	public int insertAppData(Connection connection, AppData appData) throws SQLException {

	    // Each call starts a fresh record list, so records from an earlier call are dropped.
	    apiJsonArray = new JSONArray();
		APIRequestResponse apiReqRes = new APIRequestResponse();
		apiJsonArray.put(apiReqRes);
		
		int result = -1;

		// starting the transaction
		connection.setAutoCommit(false);

		log.debug("Executing insertAppData : " + appData);

		// Auto-commit is now off on the caller's connection and is not restored; only the success
		// path of the second insert commits.
		PreparedStatement ps = null;

		try {

			// FROM DUAL gives the constant SELECT a source, so WHERE EXISTS decides whether its
			// single row is inserted; a device with NULL os_version or type matches any given
			// value.
			String query = "INSERT INTO APP_INFO "
							+ "            (app_id,channel,app_name,build,os_vendor,os_name,vendor,imei,model,screen,gps, "
							+ "             imsi,os_type,device_type,display,keyboard,cellular) SELECT ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? FROM DUAL "
							+ " WHERE EXISTS (SELECT 1 "
							+ "                 FROM APP_VERSION av,DEVICES d "
							+ "                 WHERE av.device_id = d.id "
							+ "                       AND d.name = ? "
							+ "                       AND ( d.os_version = ? "
							+ "                              OR d.os_version IS NULL ) "
							+ "                       AND ( d.type = ? "
							+ "                              OR d.type IS NULL ) "
							+ "                       AND av.channel = ?) ";


			ps = connection.prepareStatement(query);

			// Values 1-17 match the column list in order; 18-21 are the EXISTS filter's name,
			// os_version, type and channel.
			ps.setString(1, appData.getAppID());
			ps.setString(2, appData.getChannel());
			ps.setString(3, appData.getAppName());
			ps.setString(4, appData.getBuild());
			ps.setString(5, appData.getOsVendor());
			ps.setString(6, appData.getOsName());
			ps.setString(7, appData.getVendor());
			ps.setString(8, appData.getIMEI());
			ps.setString(9, appData.getModel());
			ps.setString(10, appData.getScreen());
			ps.setString(11, appData.getGps());
			ps.setString(12, appData.getIMSI());
			ps.setString(13, appData.getOsType());
			ps.setString(14, appData.getDeviceType());
			ps.setString(15, appData.getDisplay());
			ps.setString(16, appData.getKeyboard());
			ps.setString(17, appData.getCellular());
			
			//DEVICE details
			ps.setString(18, appData.getBuild());
			ps.setString(19, appData.getOsVersion());
			ps.setString(20, appData.getDeviceType());
			ps.setString(21, appData.getChannel());
			
			
			log.debug(ps.toString());
			
			apiReqRes.setReqValue(APITypes.DB_QUERY, ps.toString());

			// The constant SELECT yields at most one row, so this is 1 when the filter matched and
			// 0 when it did not.
			int r = ps.executeUpdate();
			
			apiReqRes.setRestime();
			
			apiReqRes.setResValue(APITypes.RETURN, r);

			if (r == 0) {
				result = -1;
			} else {
				result = 0;
			}

		} catch (SQLException e) {
			
			apiReqRes.setRestime();

			log.debug("SQL Exception ERROR CODE : " + e.getErrorCode());

			// A duplicate key here means the app id is already in APP_INFO; it counts as success,
			// so a new transaction row is still written.
			if ((e.getErrorCode()) == duplicateErrorCode) {

				result = 0;
				apiReqRes.setResValue(APITypes.RETURN, "Exception Code :"+e.getErrorCode());

			} else {
				// Other errors are recorded, then rethrown; the finally block closes the statement
				// either way.
				apiReqRes.setResValue(e);
				throw e;
			}

		} finally {

			Helper.closeStatement(ps);
		}

		// Reached only with result 0; the second statement gets its own record, the array's second
		// element.
		if (result == 0) {

			apiReqRes = new APIRequestResponse();
			apiJsonArray.put(apiReqRes);

			try {

				// Stores the OS version, app version and UUID from appData under this app id.
				String query = "INSERT INTO APP_INFO_TRANS (APP_ID, OS_VERSION, APP_VERSION, UUID) VALUES (?, ?, ?, ?)";

				ps = connection.prepareStatement(query);

				ps.setString(1, appData.getAppID());
				ps.setString(2, appData.getOsVersion());
				ps.setString(3, appData.getAppVersion());
				ps.setString(4, appData.getUUID());

				log.debug(ps.toString());
				
				apiReqRes.setReqValue(APITypes.DB_QUERY, ps.toString());

				// The commit follows this insert, so a new APP_INFO row and its transaction row
				// are committed together.
				int r = ps.executeUpdate();
				
				apiReqRes.setRestime();
				
				apiReqRes.setResValue(APITypes.RETURN, r);

				// commmiting the transaction
				connection.commit();

			} catch (SQLException e) {
				
				apiReqRes.setRestime();

				log.debug("SQL Exception ERROR CODE : " + e.getErrorCode());
				log.warn(e);

				// A missing required value maps to -1 and a repeated transaction row to -2;
				// neither path reaches the commit.
				if ((e.getErrorCode()) == nullErrorCode) {

					result = -1;
					apiReqRes.setResValue(APITypes.RETURN, "Exception Code :"+e.getErrorCode());

				} else if ((e.getErrorCode()) == duplicateErrorCode) {

					result = -2;
					apiReqRes.setResValue(APITypes.RETURN, "Exception Code :"+e.getErrorCode());

				} else {
					apiReqRes.setResValue(e);
					throw e;
				}

			} finally {

				Helper.closeStatement(ps);
			}
		}

		log.info("Returing result : " + result);

		return result;

	}

	@Override
	public VersionUpdateData hasVersionUpdate(Connection connection, String appID)
			throws SQLException, APPIDNotFoundException {

		apiJsonArray = new JSONArray();
		APIRequestResponse apiReqRes = new APIRequestResponse();
		apiJsonArray.put(apiReqRes);

		
		log.info("Executing hasVersionUpdate for the APPID : " + appID);

		CallableStatement callableStatement = null;
		ResultSet rs = null;
		VersionUpdateData versionUpdateData = null;
		
		try {
		
			// JDBC call escape for the stored procedure, with the app id as its only input.
			callableStatement = connection.prepareCall("{call has_version_update(?)}");

			callableStatement.setString(1, appID);
			
			log.debug(callableStatement.toString());

			apiReqRes.setReqValue(APITypes.DB_PROC, callableStatement.toString());
			
			callableStatement.execute();
			
			apiReqRes.setRestime();
			rs = callableStatement.getResultSet();
	
			// No result set, or an empty one, means the app id is unknown: a null RESULTSET is
			// recorded and the unchecked APPIDNotFoundException propagates after the finally block
			// closes the resources.
			if (rs == null || !rs.isBeforeFirst()) {
	
				apiReqRes.setResValue(APITypes.RESULTSET, null);
				
				throw new APPIDNotFoundException("App Not found");
	
			} else {
	
				// Only the first row is read; column 1 is the update flag, and columns 2-5 are
				// read only when it is true.
				rs.next();
				
				versionUpdateData = new VersionUpdateData();
				
				boolean updateFound = rs.getBoolean(1);
				versionUpdateData.setUpdateFound(updateFound);
				// The JSON copy keys values by column number, with the mandatory flag in column 5
				// stored as its string form.
				JSONObject api = new JSONObject();
				 
				// A JSONException is only logged, so the caller still gets versionUpdateData with
				// the fields set before it.
				try {
					api.put("1", updateFound);
	
					 if (updateFound) {
					  
					  versionUpdateData.setVersion(rs.getString(2));
					  versionUpdateData.setUrl(rs.getString(3));
					  versionUpdateData.setReleaseNotes(rs.getString(4));
					  versionUpdateData.setMandatory(rs.getBoolean(5));
					  api.put("2", rs.getString(2));
					  api.put("3", rs.getString(3));
					  api.put("4", rs.getString(4));
					  api.put("5", rs.getString(5));

					 
					} 
					apiReqRes.setResValue(APITypes.RETURN,api);
					 
				} catch (JSONException e) {
					log.warn(e);
				}
	
			}
			
		} catch (SQLException e) {
		
			// Rethrown unchanged; the error is not written into the response record.
			throw e;
		
		} finally {
		
			Helper.closeResultSet(rs);
			Helper.closeStatement(callableStatement);
		
		}

		// Reached only after a row was read, so the returned value is never null.
		log.info("Returing the data : " + versionUpdateData);

		return versionUpdateData;

	}

	/**
	 * Returns the live array from the last call, which the next call replaces.
	 */
	@Override
	public JSONArray getAPIReqRes() {
	
		return apiJsonArray;
	
	}

}
