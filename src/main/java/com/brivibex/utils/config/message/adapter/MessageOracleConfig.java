/*
 * Obtains changed message entries for one form factor by calling an Oracle stored procedure. The
 * procedure takes the form factor and lowerVersion, returns the newest message version through the
 * same in-out parameter, and returns the rows as an array of structs. Unless the version is 0 or
 * unchanged, each struct becomes a Message in configList and a JSON entry in the trace held in
 * apiJsonArray.
 */
package com.brivibex.utils.config.message.adapter;

import com.brivibex.api_req_res.APIRequestResponse;
import com.brivibex.api_req_res.APITypes;
import com.brivibex.log.Logger;
import com.brivibex.utils.config.BaseConfig;
import com.brivibex.utils.config.message.Message;
import com.brivibex.utils.helper.Helper;

import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Struct;
import java.sql.Types;
import java.util.Vector;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class MessageOracleConfig extends BaseConfig<Message> {

	private static Logger log = Logger.getLogger(MessageOracleConfig.class);

	@Override
	protected void getConfig(Connection connection) throws SQLException {
		apiJsonArray = new JSONArray();
        APIRequestResponse apiReqRes = new APIRequestResponse();
		apiJsonArray.put(apiReqRes);

		CallableStatement stmt = null;
		try {
			// The parameters are the form factor, the in-out version, and an output array typed
			// MESSAGE_CONFIG_ARRAY.
			stmt = connection.prepareCall("{ call CONFIG.P_INFO_CONFIG(?,?,?) }");		
			stmt.setString(1, configData.getFormFactor());
			stmt.setInt(2, lowerVersion);
			// Parameter 2 sends lowerVersion and receives the newest version.
			stmt.registerOutParameter(2, Types.INTEGER);
			stmt.registerOutParameter(3, Types.ARRAY, "MESSAGE_CONFIG_ARRAY");
			// A readable copy of the call with the values inlined, kept only for the trace and
			// never executed.
			apiReqRes.setReqValue(APITypes.DB_PROC, "{ call CONFIG.P_INFO_CONFIG('"
					+ configData.getFormFactor() +"','" + lowerVersion + "','MESSAGE_CONFIG_ARRAY') }" );
			stmt.executeQuery();
			apiReqRes.setRestime();
			try{
				JSONObject api = new JSONObject();
				apiReqRes.setResValue(APITypes.RETURN, api);
				version = stmt.getInt(2);
				api.put("2", version);
				// No explicit close is needed before returning; the finally block closes the
				// statement.
				if(version == 0 || lowerVersion == version){
					log.info("No update for the version : " + lowerVersion);
					return;
				}
				// configList is replaced here even when the array has no elements.
				Array jdbcArray = (Array) stmt.getObject(3);
				Object[] structArray = (Object[]) jdbcArray.getArray();
				JSONArray apiArray = new JSONArray();
				api.put("3", apiArray);
				configList = new Vector<Message>();
				for (Object s : structArray) {
					// The first null element ends the loop, so any elements after it are skipped.
					if (s == null) {
						break;

					}
					// attribute 0 is the code, 2 the action code, 3 the value
					Object[] attrs = ((Struct)s).getAttributes();
					
					Message msg = new Message();
					msg.setCode((String) attrs[0]);
					// The action code arrives as a string; a non-numeric or null value gives 0, as
					// getInt does in the other loaders.
					msg.setActionCode(NumberUtils.toInt((String) attrs[2]));
					msg.setValue((String) attrs[3]);
					configList.add(msg);

					api = new JSONObject();
					// The JSON keys are attribute positions, and the version is stored under its
					// parameter position.
					api.put("0", attrs[0]);
					api.put("2", attrs[2]);
					api.put("3", attrs[3]);
					apiArray.put(api);
				}
			}catch(JSONException e){
				log.warn(e);
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			Helper.closeStatement(stmt);
		}
	}
}
