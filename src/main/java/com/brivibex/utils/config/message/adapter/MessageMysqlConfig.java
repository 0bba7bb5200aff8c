/*
 * Reads message entries that changed since the base version lowerVersion, for one form factor,
 * from a MySQL database. A one-row probe selected FROM DUAL returns the newest message version and
 * the base version's creation time. If the newest version is neither 0 nor equal to lowerVersion,
 * a second query loads active, undeleted rows created after that time into configList as Message
 * objects. Both steps are appended to apiJsonArray with their request text, timing and a JSON copy
 * of the result.
 */
package com.brivibex.utils.config.message.adapter;

import com.brivibex.api_req_res.APIRequestResponse;
import com.brivibex.api_req_res.APITypes;
import com.brivibex.log.Logger;
import com.brivibex.utils.config.BaseConfig;
import com.brivibex.utils.config.message.Message;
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

public class MessageMysqlConfig extends BaseConfig<Message> {

	private static Logger log = Logger.getLogger(MessageMysqlConfig.class);
	
	@Override
	protected void getConfig(Connection connection) throws SQLException {
		// Starts a new trace, discarding any left by a previous call.
		apiJsonArray = new JSONArray();
        APIRequestResponse apiReqRes = new APIRequestResponse();
		apiJsonArray.put(apiReqRes);

		// The second column is NULL when lowerVersion matches no stored message version.
		String query = "SELECT " +
				"(SELECT Max(version)" +
					"           FROM VERSION_MASTER" +
					"          WHERE type = 'message'" +
						"                AND form_factor = ?" +
                        ") AS max_version, " +
				"(SELECT created_at" +
                    "                  FROM VERSION_MASTER " +
                    " WHERE type = 'message' AND" +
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
			// Exactly one row comes back, so next() needs no check. A NULL maximum is read as 0.
			rs.next();
			version = rs.getInt("max_version");
			api.put("max_version", version);
			Timestamp lowVersionCreatedAt = rs.getTimestamp("low_version_created_at");
			api.put("low_version_created_at", lowVersionCreatedAt);
			// Released now because the same variables receive the second statement, and the
			// finally block closes only what they hold at the end.
			Helper.closeResultSet(rs);
			Helper.closeStatement(st);
			// Returning keeps the previous configList. For example, a base of 3 and a maximum of 3
			// stops here.
			if(version == 0 || lowerVersion == version){
				log.info("No update for the version : " + lowerVersion);
				return;
			}
			apiReqRes = new APIRequestResponse();
			apiJsonArray.put(apiReqRes);
			// With no base time, every active message row for the form factor is loaded, not only
			// newer ones.
			String queryPart = (lowVersionCreatedAt == null) ? "" : ("created_at > '" + lowVersionCreatedAt + "' AND ");
			query = "SELECT CODE, VALUE, ACTION_CODE" +
					" FROM MESSAGE_CONFIG WHERE " +
				queryPart	+
					"form_factor=?" + 
					" AND status='ACT' and is_deleted IS NULL ORDER BY created_at DESC";
			log.debug("Executing query : " + query);
			st = connection.prepareStatement(query);
			st.setString(1, configData.getFormFactor());
			apiReqRes.setReqValue(APITypes.DB_QUERY, query);
			rs = st.executeQuery();
			apiReqRes.setRestime();
			// An empty result records null in the trace and leaves configList as it was.
			if(rs.isBeforeFirst()){
				JSONArray apiArray = new JSONArray();
				apiReqRes.setResValue(APITypes.RESULTSET, apiArray);
				configList = new Vector<Message>();
				while(rs.next()){
					Message msg = new Message();
					// A NULL action code arrives as 0.
					msg.setActionCode(rs.getInt("ACTION_CODE"));
					msg.setCode(rs.getString("CODE"));
					msg.setValue(rs.getString("VALUE"));

					configList.add(msg);
					api = new JSONObject();
					api.put("ACTION_CODE", rs.getInt("ACTION_CODE"));
					api.put("CODE", rs.getString("CODE"));
					api.put("VALUE", rs.getString("VALUE"));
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
