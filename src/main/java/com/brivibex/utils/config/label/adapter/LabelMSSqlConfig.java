/*
 * Loads label code/value pairs for one form factor when a newer label version exists in the
 * database. A first query fetches the highest label version for the form factor and the creation
 * time of the caller's `lowerVersion`. If there is no version, or nothing newer, the method
 * returns early and leaves the inherited `configList` as it was. Otherwise a second query loads
 * the active, non-deleted labels, newest first, and each query and its result is recorded as an
 * `APIRequestResponse` in the inherited `apiJsonArray`.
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

public class LabelMSSqlConfig extends BaseConfig<Label> {
	private static Logger log = Logger.getLogger(LabelMSSqlConfig.class);
	
	@Override
	public void getConfig(Connection connection) throws SQLException {
		// The log array is rebuilt on each call, so it holds only this call's exchanges. The first
		// entry is added before the query runs, so it is present even if the query throws.
		apiJsonArray = new JSONArray();
		APIRequestResponse apiReqRes = new APIRequestResponse();
		apiJsonArray.put(apiReqRes);
		
		Statement st = null;
		ResultSet rs = null;
		try {
			// Both values are scalar subqueries, so the outer select yields exactly one row even
			// when `VERSION_MASTER` has no matching rows.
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
			;
			log.debug("Executing query : " + query);
			PreparedStatement ps = connection.prepareStatement(query);
			st = ps;
			ps.setString(1, configData.getFormFactor());
			ps.setString(2, configData.getFormFactor());
			// The lower version is bound as a string and compared with the version column.
			ps.setString(3, String.valueOf(lowerVersion));
			apiReqRes.setReqValue(APITypes.DB_QUERY, query);
			rs = ps.executeQuery();
			apiReqRes.setRestime();
			try{
				JSONObject api = new JSONObject();
				apiReqRes.setResValue(APITypes.RESULTSET, api);
				rs.next();
				// `getInt` returns 0 for a SQL NULL, so a form factor with no label versions ends
				// up with `version` 0.
				version = rs.getInt("max_version");
				api.put("max_version", version);
				
				// This is null when no `VERSION_MASTER` row has the caller's lower version; a null
				// here switches the label query below to a full load.
				Timestamp lowVersionCreatedAt = rs.getTimestamp("low_version_created_at");
				api.put("low_version_created_at", lowVersionCreatedAt);
				
				// The first result is closed before `st` and `rs` are reassigned to the label
				// query.
				Helper.closeResultSet(rs);
				Helper.closeStatement(st);
				
				// For example, with max 7 and lowerVersion 7 nothing is loaded, and with no
				// versions (max 0) nothing is loaded either; with max 7 and lowerVersion 5 the
				// labels are read.
				if(version == 0 || lowerVersion == version){
					log.info("No update for the version : " + lowerVersion);
					return;
				}
				
				// label configuration
				
				apiReqRes = new APIRequestResponse();
				apiJsonArray.put(apiReqRes);
				
				// With a timestamp, only labels created after the lower version are fetched;
				// without one, every active label for the form factor is fetched.
				String queryPart = (lowVersionCreatedAt == null) ? "" : "created_at > ? AND ";
				query = "SELECT CODE, VALUE FROM LABEL_CONFIG WHERE " + queryPart
						+ "form_factor=? AND status='ACT' and is_deleted IS NULL ORDER BY created_at DESC";
				
				log.debug("Executing query : " + query);
				ps = connection.prepareStatement(query);
				st = ps;
				// Parameter positions shift with the optional filter: with a timestamp it is bound
				// at 1 and the form factor at 2, and without one the form factor is at 1.
				int index = 1;
				if(lowVersionCreatedAt != null) {
					ps.setTimestamp(index++, lowVersionCreatedAt);
				}
				ps.setString(index, configData.getFormFactor());
				apiReqRes.setReqValue(APITypes.DB_QUERY, query);
				rs = ps.executeQuery();
				apiReqRes.setRestime();
				
				// When the query returns no rows, `configList` is not replaced and a null result
				// is recorded.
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
