/*
 * Loads the menu access entries changed since the inherited lowerVersion from SQL Server into
 * configList, and sets version to the newest menu_access version. A first query reads the highest
 * menu_access version in VERSION_MASTER and the created_at of the row matching lowerVersion. Only
 * when that maximum is non-zero and differs from lowerVersion does a second query read
 * MENU_ACCESS_CONFIG. Each query and its result are recorded as an APIRequestResponse in
 * apiJsonArray, which is rebuilt on every call.
 */
package com.brivibex.utils.config.menu.adapter;

import com.brivibex.api_req_res.APIRequestResponse;
import com.brivibex.api_req_res.APITypes;
import com.brivibex.log.Logger;
import com.brivibex.utils.config.BaseConfig;
import com.brivibex.utils.config.menu.MenuAccess;
import com.brivibex.utils.helper.Helper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 *  MS SQL ADAPTER
 */
public class MenuAccessMSSqlConfig extends BaseConfig<MenuAccess> {
	private static Logger log = Logger.getLogger(MenuAccessMSSqlConfig.class);
	public void getConfig(Connection connection) throws SQLException{
		apiJsonArray = new JSONArray();
		APIRequestResponse apiReqRes = new APIRequestResponse();
		apiJsonArray.put(apiReqRes);
		
		// Two scalar subqueries with no FROM yield exactly one row; the second column is NULL when
		// no menu_access row has version lowerVersion.
		String query = "SELECT (SELECT Max(version)           FROM VERSION_MASTER          WHERE type = 'menu_access') AS max_version,"
				+"  (SELECT created_at                  FROM VERSION_MASTER  WHERE type = 'menu_access' AND  version = '"+lowerVersion+"') AS low_version_created_at";
		
		log.debug( "Executing query : "+query );
		Statement st	= null;
		ResultSet rs	= null; 
		JSONObject api	= null;
		try{
			st = connection.createStatement();
			apiReqRes.setReqValue(APITypes.DB_QUERY,query);
			rs = st.executeQuery(query);
			apiReqRes.setRestime();
			try {
				api = new JSONObject();
				apiReqRes.setResValue(APITypes.RESULTSET,api);
				rs.next();
				
				// getInt returns 0 for SQL NULL, so with no menu_access rows version is 0 and no
				// reload happens.
				version = rs.getInt("max_version");
				api.put("max_version", version);

				Timestamp lowVersionCreatedAt = rs.getTimestamp("low_version_created_at");
				api.put("low_version_created_at", lowVersionCreatedAt);
				
				// Closed here because st and rs are reassigned below, and finally closes only the
				// last pair.
				Helper.closeResultSet(rs);
				Helper.closeStatement(st);
				// For example, lowerVersion 3 with max 5 reloads; lowerVersion 5 with max 5, or
				// max 0, only logs.
				if(version !=0 && lowerVersion != version){
					apiReqRes = new APIRequestResponse();
					apiJsonArray.put(apiReqRes);
					// Without a timestamp, every active or deleted row is read, not just newer
					// ones.
					String queryPart = lowVersionCreatedAt == null ? "" : "created_at > '"+lowVersionCreatedAt+"' AND "; 
					query = "SELECT MENU_CODE, ACCESS_TYPE, STATUS FROM MENU_ACCESS_CONFIG WHERE "+queryPart+" (status='ACT' OR STATUS='DEL') and is_deleted IS NULL ORDER BY created_at DESC";
					log.debug( "Executing query : "+query );
					st = connection.createStatement();
					apiReqRes.setReqValue(APITypes.DB_QUERY,query);
					rs = st.executeQuery(query);
					apiReqRes.setRestime();
					// On an empty result configList is not replaced, and the logged result set is
					// null.
					if(rs.isBeforeFirst()){
						// API Logging begin
						JSONArray apiArray = new JSONArray();
						apiReqRes.setResValue(APITypes.RESULTSET,apiArray);
						// API Logging end
						
						configList =new Vector<MenuAccess>();
						// resulset 
						while(rs.next()){
							MenuAccess menuAccess=new MenuAccess();
							menuAccess.setCode(rs.getString("MENU_CODE"));
							menuAccess.setAccessType(rs.getString("ACCESS_TYPE"));
							// DEL rows are kept as disabled entries rather than skipped.
							menuAccess.setEnabled("ACT".equals(rs.getString("STATUS")));
							configList.add(menuAccess);
							
							// API Logging begin
							api = new JSONObject();
							api.put("MENU_CODE", rs.getString("MENU_CODE"));
							api.put("ACCESS_TYPE", rs.getString("ACCESS_TYPE"));
							api.put("STATUS", rs.getString("STATUS"));
							apiArray.put(api);
							// API Logging end
						}
						
					}else{
						apiReqRes.setResValue(APITypes.RESULTSET,null);
					}
				}else{
					log.info("No update for the version : "+lowerVersion);
				}
			} catch (JSONException e) {
				// A JSON error stops reading further rows, but the method still returns normally.
				log.warn(e);
			}
		}catch(SQLException e){
			throw e;
		}finally{
			Helper.closeResultSet(rs);
			Helper.closeStatement(st);
		}
	}

}
