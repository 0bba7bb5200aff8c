/*
 * Gets label code/value pairs for a form factor through the stored procedure
 * `CONFIG.P_LABEL_CONFIG`. Parameter 2 carries `lowerVersion` in and the latest version out.
 * Parameter 3 returns a `KEY_VALUE_ARRAY` whose struct elements hold the code and the value. The
 * result is recorded in the inherited `apiJsonArray`, and labels are built only when the returned
 * version differs from `lowerVersion` and is not 0.
 */
package com.brivibex.utils.config.label.adapter;

import com.brivibex.api_req_res.APIRequestResponse;
import com.brivibex.api_req_res.APITypes;
import com.brivibex.log.Logger;
import com.brivibex.utils.config.BaseConfig;
import com.brivibex.utils.config.label.Label;
import com.brivibex.utils.helper.Helper;

import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Struct;
import java.sql.Types;
import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class LabelOracleConfig extends BaseConfig<Label> {
	private static Logger log = Logger.getLogger(LabelOracleConfig.class);

	@Override
	public void getConfig(Connection connection) throws SQLException {
		apiJsonArray = new JSONArray();
		APIRequestResponse apiReqRes = new APIRequestResponse();
		apiJsonArray.put(apiReqRes);
		
		CallableStatement stmt = null;
		try {
			 stmt = connection.prepareCall("{ call CONFIG.P_LABEL_CONFIG(?,?,?) }");
			 stmt.setString(1, configData.getFormFactor());
			 // Parameter 2 is both input and output: it is bound with the caller's version and
			 // registered for the procedure's returned version.
			 stmt.setInt(2, lowerVersion);
			 stmt.registerOutParameter(2, Types.INTEGER);
			 stmt.registerOutParameter(3, Types.ARRAY, "KEY_VALUE_ARRAY");
			 
			 // This logged text is built only for the request record; the procedure itself
			 // receives the bound parameters above.
			 apiReqRes.setReqValue(APITypes.DB_PROC, "{ call CONFIG.P_LABEL_CONFIG('" + configData.getFormFactor() + "','" + lowerVersion + "','KEY_VALUE_ARRAY') }");
			 stmt.executeQuery();
			 apiReqRes.setRestime();

			 try{
					JSONObject api = new JSONObject();
					apiReqRes.setResValue(APITypes.RETURN, api);
					
					version = stmt.getInt(2);
					// JSON keys are the procedure's parameter positions, and the array entries
					// further down use the attribute indexes "0" and "1".
					api.put("2", version);
					
					if(version == 0 || lowerVersion == version){
						log.info("No update for the version : " + lowerVersion);
						return;
					}
					JSONArray apiArray = new JSONArray();
					api.put("3", apiArray);
					
					Array jdbcArray = (Array) stmt.getObject(3);
					Object [] structArray = (Object [])jdbcArray.getArray();
					// `configList` is replaced before the loop, so it ends up empty if the array
					// has no elements.
					configList = new Vector<Label>();
					for(Object s : structArray) {
						// A null element ends the whole method, keeping the labels and JSON
						// entries added before it.
						if(s == null) {
							return;
						}
						// Attribute 0 is used as the label code and attribute 1 as its value.
						Object [] attrs = ((Struct)s).getAttributes();
						Label label = new Label();
						label.setCode((String)attrs[0]);
						label.setValue((String)attrs[1]);
						
						configList.add(label);
						
						api = new JSONObject();
						api.put("0", attrs[0]);
						api.put("1", attrs[1]);
						apiArray.put(api);
					}
					
				}catch(JSONException e){
					log.warn(e);
				}	
			 
		} catch (SQLException e) {
			throw e;
		}finally {
			Helper.closeStatement(stmt);
		}
	}


}
