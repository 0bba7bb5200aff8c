/*
 * Fetches changed menu entries for one form factor from an Oracle stored procedure instead of SQL
 * queries. The procedure receives the form factor and the base version lowerVersion. It returns
 * the newest version through the same parameter and an array of structs holding the menu rows. A
 * newest version of 0 or equal to the base ends the call. Otherwise each struct becomes a Menu in
 * configList and a JSON entry in the trace kept in apiJsonArray.
 */
package com.brivibex.utils.config.menu.adapter;

import com.brivibex.api_req_res.APIRequestResponse;
import com.brivibex.api_req_res.APITypes;
import com.brivibex.log.Logger;
import com.brivibex.utils.config.BaseConfig;
import com.brivibex.utils.config.menu.Menu;
import com.brivibex.utils.helper.Helper;

import java.math.BigDecimal;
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

public class MenuOracleConfig extends BaseConfig<Menu> {

	private static Logger log = Logger.getLogger(MenuOracleConfig.class);
	
	@Override
	public void getConfig(Connection connection) throws SQLException {
		apiJsonArray = new JSONArray();
		APIRequestResponse apiReqRes = new APIRequestResponse();
		apiJsonArray.put(apiReqRes);

		CallableStatement stmt = null;
		try {
			// The parameters are the form factor, the version as an in-out integer, and an output
			// array of the database type MENU_CONFIG_ARRAY.
			stmt = connection.prepareCall("{ call CONFIG.P_MENU_CONFIG(?, ?, ?) }");		
			stmt.setString(1, configData.getFormFactor());
			stmt.setInt(2, lowerVersion);
			// Parameter 2 carries lowerVersion in and the newest version out.
			stmt.registerOutParameter(2, Types.INTEGER);
			stmt.registerOutParameter(3, Types.ARRAY, "MENU_CONFIG_ARRAY");
			// This text, with the values inlined, is kept only for the trace. The statement
			// actually run is the parameterized call above.
			apiReqRes.setReqValue(APITypes.DB_PROC, "{ call CONFIG.P_MENU_CONFIG('"
					+ configData.getFormFactor() +"', '" + lowerVersion + "', 'MENU_CONFIG_ARRAY') }");
			stmt.executeQuery();
			apiReqRes.setRestime();
			try{
				JSONObject api = new JSONObject();
				apiReqRes.setResValue(APITypes.RETURN, api);
				version = stmt.getInt(2);
				api.put("2", version);
				if(version == 0 || lowerVersion == version){
					log.info("No update for the version : " + lowerVersion);
					// Closed before the early return; the finally block closes the statement
					// again.
					stmt.close();
					return;
				}
				// Reached only when the procedure reports a version above 0 that differs from the
				// base. configList is then replaced even if the array is empty.
				Array jdbcArray = (Array) stmt.getObject(3);
				Object[] structArray = (Object[]) jdbcArray.getArray();
				JSONArray apiArray = new JSONArray();
				api.put("3", apiArray);
				configList = new Vector<Menu>();
				for (Object s : structArray) {
					if (s == null) {
						// The first null element ends the loop, so any elements after it are
						// skipped.
						break;

					}
					// attribute 0 is the menu code, 3 the parent code, 5 the display order
					Object[] attrs = ((Struct)s).getAttributes();
					Menu menu = new Menu();
					menu.setCode((String) attrs[0]);
					menu.setParentCode((String) attrs[3]);
					// A null display order gives 0, as getInt does in the other loaders;
					// intValueExact throws ArithmeticException if the NUMBER has a fraction or
					// does not fit in an int.
					int displayOrder = attrs[5] == null ? 0 : ((BigDecimal) attrs[5]).intValueExact();
					menu.setDisplayOrder(displayOrder);
					configList.add(menu);

					api = new JSONObject();
					// JSON keys are the struct attribute positions, matching the parameter
					// positions used as keys for the version.
					api.put("0", attrs[0]);
					api.put("3", attrs[3]);
					api.put("5", attrs[5]);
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
