/*
 * Reads the menu rows that changed since a base menu version, for one form factor, from a MySQL
 * database. A single-row probe returns the newest menu version and the creation time of the base
 * version. If the newest version differs from lowerVersion and is not 0, a second query loads the
 * active, undeleted rows created after that time into configList as Menu objects. Both queries are
 * recorded in apiJsonArray with their timing and a JSON mirror of their results.
 */
package com.brivibex.utils.config.menu.adapter;

import com.brivibex.api_req_res.APIRequestResponse;
import com.brivibex.api_req_res.APITypes;
import com.brivibex.log.Logger;
import com.brivibex.utils.config.BaseConfig;
import com.brivibex.utils.config.menu.Menu;
import com.brivibex.utils.helper.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class MenuMysqlConfig extends BaseConfig<Menu> {

	private static Logger log = Logger.getLogger(MenuMysqlConfig.class);

	@Override
	public void getConfig(Connection connection) throws SQLException {
		// Replacing the array drops the trace from any earlier call on this object.
		apiJsonArray = new JSONArray();
		APIRequestResponse apiReqRes = new APIRequestResponse();
		apiJsonArray.put(apiReqRes);

		// FROM DUAL gives the two scalar subqueries a one-row source. A missing base version makes
		// the second column NULL.
		String query = "SELECT " +
				"(SELECT Max(version)" +
				"           FROM VERSION_MASTER" +
				"          WHERE type = 'menu'" +
				"                AND form_factor = ?" +
				") AS max_version, " +
				"(SELECT created_at" +
				"                  FROM VERSION_MASTER " +
				" WHERE type = 'menu' AND" +
				"               form_factor = ?" +
				" AND " +
				" version = '" + lowerVersion + "') AS low_version_created_at " +
				" FROM DUAL ";
		log.debug("Executing query : " + query);
		PreparedStatement st = null;
		ResultSet rs = null;
		try {
			st = connection.prepareStatement(query);
			st.setString(1, configData.getFormFactor());
			st.setString(2, configData.getFormFactor());
			apiReqRes.setReqValue(APITypes.DB_QUERY, query);
			rs = st.executeQuery();
			apiReqRes.setRestime();
			try{
				JSONObject api = new JSONObject();
				apiReqRes.setResValue(APITypes.RESULTSET, api);
				// The probe always yields one row, so the return value of next() is not needed. A
				// NULL maximum becomes 0 through getInt.
				rs.next();
				version = rs.getInt("max_version");
				api.put("max_version", version);
				Timestamp lowVersionCreatedAt = rs.getTimestamp("low_version_created_at");
				api.put("low_version_created_at", lowVersionCreatedAt);
				// Released before the variables are reused. Otherwise the finally block would
				// close only the second statement.
				Helper.closeResultSet(rs);
				Helper.closeStatement(st);
				// Returning here leaves configList untouched, which signals that there is no
				// update. For example, a base of 7 with a newest version of 7 stops here.
				if(version == 0 || lowerVersion == version){
					log.info("No update for the version : " + lowerVersion);
					return;
				}
				apiReqRes = new APIRequestResponse();
				apiJsonArray.put(apiReqRes);
				// A NULL base time, for instance when lowerVersion names no stored version, leaves
				// out the time filter, so every active row is loaded.
				String queryPart = (lowVersionCreatedAt == null) ? "" : ("created_at > '" + lowVersionCreatedAt + "' AND ");
				// Rows are not grouped by code, so a code edited twice since the base version
				// appears twice, newest first.
				query = "SELECT MENU_CODE, PARENT_CODE, DISPLAY_ORDER" +
						" FROM MENU_SORT_CONFIG WHERE " +
						queryPart	+
						"form_factor=?" +
						" AND status='ACT' and is_deleted IS NULL ORDER BY created_at DESC";
				log.debug("Executing query : " + query);
				st = connection.prepareStatement(query);
				st.setString(1, configData.getFormFactor());
				apiReqRes.setReqValue(APITypes.DB_QUERY, query);
				rs = st.executeQuery();
				apiReqRes.setRestime();
				// isBeforeFirst is false on an empty result. The trace then records null, and
				// configList keeps its previous value.
				if(rs.isBeforeFirst()){
					JSONArray apiArray = new JSONArray();
					apiReqRes.setResValue(APITypes.RESULTSET, apiArray);
					configList = new Vector<Menu>();
					while(rs.next()){
						Menu menu = new Menu();
						menu.setCode(rs.getString("MENU_CODE"));
						menu.setParentCode(rs.getString("parent_code"));
						menu.setDisplayOrder(rs.getInt("display_order"));

						configList.add(menu);

						api = new JSONObject();
						// The JSON entry repeats the values that were just copied into the Menu,
						// for the trace.
						api.put("MENU_CODE", rs.getString("MENU_CODE"));
						api.put("parent_code", rs.getString("parent_code"));
						api.put("display_order", rs.getInt("display_order"));
						apiArray.put(api);
					}
				}else{
					apiReqRes.setResValue(APITypes.RESULTSET, null);
				}
				Helper.closeResultSet(rs);
				Helper.closeStatement(st);
			}catch(JSONException e){
				log.warn(e);
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			Helper.closeResultSet(rs);
			Helper.closeStatement(st);
		}
	}

}
