/*
 * Loads menu access changes for the caller's build and app version through the stored procedure
 * CONFIG.P_menu_access_config, and sets version and configList from its outputs. Parameter 3
 * carries lowerVersion in and the current version out. Parameter 4 returns an array of structs,
 * which is read only when that version is non-zero and differs from lowerVersion. The call and its
 * outputs are logged as an APIRequestResponse in apiJsonArray.
 */
package com.brivibex.utils.config.menu.adapter;

import com.brivibex.api_req_res.APIRequestResponse;
import com.brivibex.api_req_res.APITypes;
import com.brivibex.log.Logger;
import com.brivibex.utils.config.BaseConfig;
import com.brivibex.utils.config.menu.MenuAccess;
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

/**
 * ORACLE ADAPTER Fetch configuration from ORACLE database
 */
public class MenuAccessOracleConfig extends BaseConfig<MenuAccess> {
	private static Logger log = Logger.getLogger(MenuAccessOracleConfig.class);
	public void getConfig(Connection connection) throws SQLException{
		apiJsonArray = new JSONArray();
		APIRequestResponse apiReqRes = new APIRequestResponse();
		apiJsonArray.put(apiReqRes);
		CallableStatement stmt = null;

		try{
			stmt = connection.prepareCall("{ call CONFIG.P_menu_access_config(?,?,?,?) }");
			stmt.setString(1, configData.getBuild());
			stmt.setString(2, configData.getAppVersion());
			stmt.setInt(3, lowerVersion);
			// Parameter 3 is both input and output: the procedure receives lowerVersion and
			// overwrites it with the current version.
			stmt.registerOutParameter(3, Types.INTEGER);
			stmt.registerOutParameter(4, Types.ARRAY, "MENU_ACCESS_CONFIG_ARRAY");
			apiReqRes.setReqValue(APITypes.DB_PROC,"{ call CONFIG.P_menu_access_config('"+lowerVersion+"', 'MENU_ACCESS_CONFIG_ARRAY') }");
			stmt.executeQuery();
			apiReqRes.setRestime();
			JSONObject api	= null;
			try {				
				api = new JSONObject();
				apiReqRes.setResValue(APITypes.RETURN,api);
				
				// A NULL output reads as 0, which skips the array.
				version = stmt.getInt(3);

				api.put("3", version);

				if(version !=0 && lowerVersion != version){
					JSONArray apiArray = new JSONArray();
					api.put("4", apiArray);
					Array jdbcArray = (Array) stmt.getObject(4);
					Object[] structArray = (Object[]) jdbcArray.getArray();
					configList =new Vector<MenuAccess>();
					for (Object s : structArray) {
						// A null element ends the list; returning here leaves finally to close the
						// statement.
						if(s==null){
							// finished
							return;
						}
						Object[] attrs = ((Struct)s).getAttributes();
						MenuAccess menuAccess=new MenuAccess();
						menuAccess.setCode((String)attrs[0]);
						menuAccess.setAccessType((String)attrs[1]);
						// Attribute 2 is not compared to a status: any non-null value enables the
						// entry, and null disables it.
						menuAccess.setEnabled(attrs[2] != null);// any value means Enabled
						configList.add(menuAccess);

						// API Logging begin
						api = new JSONObject();
						api.put("0", attrs[0]);
						api.put("1", attrs[1]);
						api.put("2", attrs[2]);
						apiArray.put(api);
						// API Logging end
					}
				}else{
					log.info("No update for the version : "+lowerVersion);
				}			
				stmt.close();
			} catch (JSONException e) {
				// A JSON error ends processing early without failing the call; configList keeps
				// the entries added so far.
				log.warn(e);
			}
		}catch(SQLException e){
			throw e;
		}
		finally{
			Helper.closeStatement(stmt);
		}
	}

}
