/*
 * Loads menu display-order rows for one form factor from a SQL Server database, but only when a
 * newer menu version exists than the base version in lowerVersion. getConfig first runs a version
 * probe. If that finds a newer version, it runs a second query for rows created after the base
 * version's row. Each query is traced as an APIRequestResponse entry in apiJsonArray, together
 * with a JSON copy of what it returned. The inherited fields lowerVersion and configData are read,
 * and version and configList are written, so configData must be set before the call.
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

public class MenuMSSqlConfig extends BaseConfig<Menu> {

	private static Logger log = Logger.getLogger(MenuMSSqlConfig.class);
	
	@Override
	public void getConfig(Connection connection) throws SQLException {
		// Each call starts a fresh trace: it holds one entry after an early return and two once
		// the row query runs.
		apiJsonArray = new JSONArray();
		APIRequestResponse apiReqRes = new APIRequestResponse();
		apiJsonArray.put(apiReqRes);

		// Two scalar subqueries with no FROM clause yield exactly one row. It holds the highest
		// menu version for the form factor and the creation time of the row whose version equals
		// lowerVersion, which is NULL when no such row exists.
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
                    " version = '" + lowerVersion + "') AS low_version_created_at" ;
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
			// The probe always has one row, so next() is called without testing it. A form factor
			// with no menu versions returns SQL NULL, which getInt reads as 0.
			rs.next();
			version = rs.getInt("max_version");
			api.put("max_version", version);
			Timestamp lowVersionCreatedAt = rs.getTimestamp("low_version_created_at");
			log.debug("timestamp = " + lowVersionCreatedAt);
			api.put("low_version_created_at", lowVersionCreatedAt);
			// Closed here because st and rs are reassigned for the second query, and the finally
			// block only reaches the objects assigned last.
			Helper.closeResultSet(rs);
			Helper.closeStatement(st);
			// Example: with lowerVersion 4 and a maximum of 4, or with no versions at all (0), the
			// method returns here and configList keeps whatever it held.
			if(version == 0 || lowerVersion == version){
				log.info("No update for the version : " + lowerVersion);
				return;
			}
			apiReqRes = new APIRequestResponse();
			apiJsonArray.put(apiReqRes);
			// When a base row exists, only rows created strictly after it are read, using
			// Timestamp's text form as a literal. When there is no base row, every active menu row
			// for the form factor is read.
			String queryPart = (lowVersionCreatedAt == null) ? "" : ("created_at > '" + lowVersionCreatedAt + "' AND ");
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
			// On an empty result configList is not replaced, even though version already holds the
			// new maximum.
			if(rs.isBeforeFirst()){
				JSONArray apiArray = new JSONArray();
				apiReqRes.setResValue(APITypes.RESULTSET, apiArray);
				configList = new Vector<Menu>();
				while(rs.next()){
					Menu menu = new Menu();
					menu.setCode(rs.getString("MENU_CODE"));
					// JDBC column labels are matched without regard to case, so parent_code finds
					// the selected PARENT_CODE.
					menu.setParentCode(rs.getString("parent_code"));
					menu.setDisplayOrder(rs.getInt("display_order"));

					configList.add(menu);

					api = new JSONObject();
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
