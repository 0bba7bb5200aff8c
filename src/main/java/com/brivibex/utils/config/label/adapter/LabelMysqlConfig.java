/*
 * Fetches label code/value pairs for one form factor in two steps against the database. The first
 * step selects from `DUAL` the maximum label version and the creation time of the caller's
 * `lowerVersion`. It stops early when there is no version or no change. Otherwise it reads the
 * active, non-deleted labels, keeping only those created after that time when the time is known.
 * Each step appends its query and results to the inherited `apiJsonArray`, and the loaded labels
 * replace `configList` only when rows come back.
 */
package com.brivibex.utils.config.label.adapter;

import com.brivibex.api_req_res.APIRequestResponse;
import com.brivibex.api_req_res.APITypes;
import com.brivibex.log.Logger;
import com.brivibex.utils.config.BaseConfig;
import com.brivibex.utils.config.label.Label;
import com.brivibex.utils.helper.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class LabelMysqlConfig extends BaseConfig<Label> {
	private static Logger log = Logger.getLogger(LabelMysqlConfig.class);
	
	@Override
	public void getConfig(Connection connection)throws SQLException {
		// Each call starts a fresh log, and the first exchange is registered before execution so
		// it is recorded even on failure.
		apiJsonArray = new JSONArray();
		APIRequestResponse apiReqRes = new APIRequestResponse();
		apiJsonArray.put(apiReqRes);
		
		Statement st = null;
		ResultSet rs = null;
		try {			
			
			String query = "SELECT (SELECT Max(version)"
					+ "           FROM VERSION_MASTER"
					+ "          WHERE type = 'label'"
					+ "                AND form_factor = ?)"
					+ " AS max_version,"
					+ " (SELECT created_at"
					+ "                  FROM VERSION_MASTER"
					+ "  WHERE type = 'label' AND"
					+ "               form_factor = ? AND"
					+ "  version = ?) AS low_version_created_at"
					 + "  FROM DUAL "
					;
			log.debug("Executing query : " + query);
			PreparedStatement ps = connection.prepareStatement(query);
			st = ps;
			ps.setString(1, configData.getFormFactor());
			ps.setString(2, configData.getFormFactor());
			// The version is bound as text and compared against the version column.
			ps.setString(3, String.valueOf(lowerVersion));
			apiReqRes.setReqValue(APITypes.DB_QUERY, query);
			rs = ps.executeQuery();
			apiReqRes.setRestime();
			try{
				JSONObject api = new JSONObject();
				apiReqRes.setResValue(APITypes.RESULTSET, api);
				rs.next();
				// A NULL maximum (no label versions for the form factor) is read as 0 by `getInt`.
				version = rs.getInt("max_version");
				api.put("max_version", version);
				
				// This is null when the caller's lower version has no row; the label query then
				// drops the date filter and returns every active label.
				Timestamp lowVersionCreatedAt = rs.getTimestamp("low_version_created_at");
				api.put("low_version_created_at", lowVersionCreatedAt);
				
				Helper.closeResultSet(rs);
				Helper.closeStatement(st);
				
				// For example, with lowerVersion 3 and max_version 3 the method returns without
				// touching `configList`, and it does the same when max_version is 0.
				if(version == 0 || lowerVersion == version){
					log.info("No update for the version : " + lowerVersion);
					return;
				}
				
				// label configuration
				
				apiReqRes = new APIRequestResponse();
				apiJsonArray.put(apiReqRes);
				
				String queryPart = (lowVersionCreatedAt == null) ? "" : "created_at > ? AND ";
				query = "SELECT CODE, VALUE FROM LABEL_CONFIG WHERE " + queryPart
						+ "form_factor=? AND status='ACT' and is_deleted IS NULL ORDER BY created_at DESC";
		
				log.debug("Executing query : " + query);
				ps = connection.prepareStatement(query);
				st = ps;
				// For example, with a timestamp the bindings are timestamp at 1 and form factor at
				// 2; without one, the form factor goes at 1.
				int index = 1;
				if(lowVersionCreatedAt != null) {
					ps.setTimestamp(index++, lowVersionCreatedAt);
				}
				ps.setString(index, configData.getFormFactor());
				apiReqRes.setReqValue(APITypes.DB_QUERY, query);
				rs = ps.executeQuery();
				apiReqRes.setRestime();
				
				// `isBeforeFirst` is false for an empty result, which leaves the previous
				// `configList` in place and records a null result.
				if(rs.isBeforeFirst()) {
					JSONArray apiArray = new JSONArray();
					apiReqRes.setResValue(APITypes.RESULTSET, apiArray);
					configList = new Vector<Label>();
					while(rs.next()) {
						Label label = new Label();
						label.setCode(rs.getString("CODE"));
						label.setValue(rs.getString("VALUE"));

						configList.add(label);
							
						api = new JSONObject();
						api.put("CODE", rs.getString("CODE"));
						api.put("VALUE", rs.getString("VALUE"));
						apiArray.put(api);
					}
				} else {
					apiReqRes.setResValue(APITypes.RESULTSET, null);
				}
				
				Helper.closeResultSet(rs);
				Helper.closeStatement(st);
			}catch(JSONException e){
				log.warn(e);
			}	
		}catch (SQLException e) {
			throw e;
		}finally {
			Helper.closeResultSet(rs);
			Helper.closeStatement(st);
		}
		
	}
}
