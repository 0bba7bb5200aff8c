package com.brivibex.utils.config.latest_versions.adapter;

import com.brivibex.api_req_res.APIRequestResponse;
import com.brivibex.api_req_res.APITypes;
import com.brivibex.log.Logger;
import com.brivibex.utils.config.ConfigData;
import com.brivibex.utils.config.latest_versions.GetLatestVersions;
import com.brivibex.utils.constants.UtilsConstants;
import com.brivibex.utils.helper.Helper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * ORACLE ADAPTER
 */
public class LatestVersionsOracle implements GetLatestVersions {
	private static Logger log = Logger.getLogger(LatestVersionsOracle.class);
	private JSONArray apiJsonArray = null;

	/**
	 * Get Latest version of all configuration
	 * @param connection Database connection
	 * @param configList List of configurations
	 * @param configData Accept params like appVerison and formFactor
	 * @return Map of latest versions, null if no configuration was requested or no rows matched.
	 */
	public  Map<Integer, Integer> getLatestVersions(Connection connection, List<Integer> configList, ConfigData configData) throws SQLException{
		// A fresh array on every call, so getAPIReqRes only reflects the latest call; holding it
		// per instance makes a shared adapter unsafe across threads.
		apiJsonArray = new JSONArray();
		APIRequestResponse apiReqRes = new APIRequestResponse();
		apiJsonArray.put(apiReqRes);

		String queryPart="";
		int formFactorParams = 0;
		if(configList.contains(UtilsConstants.MESSAGE)){// message
			queryPart += " (type='message' AND form_factor=?) OR";
			formFactorParams++;
		}
		
		if(configList.contains(UtilsConstants.LABEL)){// label
			queryPart += " (type='label' AND form_factor=?) OR";
			formFactorParams++;
		}
		
		if(configList.contains(UtilsConstants.MENU)){// menu
			queryPart += " (type='menu' AND form_factor=?) OR";
			formFactorParams++;
		}
		
		if(configList.contains(UtilsConstants.MENU_ACCESS))// menu_access
			queryPart += " type='menu_access' OR";
		
		// No known config id requested, so no query is run and null is returned.
		if (queryPart.length() < 1)
			return null;
		
		queryPart = queryPart.substring(0,queryPart.length() - 2);// clear trail 'OR'
		// type (message/label/menu/menu_access)
		// form_factor (attributes that have to match are type and form_factor)
		
		String query = "SELECT type, MAX(version) as version FROM VERSION_MASTER WHERE "+queryPart+" GROUP BY type";

		log.debug( "Executing query : "+query );
		PreparedStatement st	= null;
		ResultSet rs	= null;
		Map<Integer, Integer> map = null;
		try{
			st = connection.prepareStatement(query);
			String formFactor = String.valueOf(configData.getFormFactor());
			// Each message/label/menu clause adds one placeholder, all bound to the same form
			// factor; menu_access has none. Example: configList {1,2,3,4} gives three
			// placeholders.
			for(int i = 1; i <= formFactorParams; i++)
				st.setString(i, formFactor);
			apiReqRes.setReqValue(APITypes.DB_QUERY,query);
			rs = st.executeQuery();
			apiReqRes.setRestime();
			// Leaves map null when no rows match, so callers get null, not an empty map.
			if(rs.isBeforeFirst()){// check if any rows
				// API Logging begin
				JSONArray apiArray = new JSONArray();
				apiReqRes.setResValue(APITypes.RESULTSET,apiArray);
				// API Logging end

				// resulset
				
				map = new HashMap<Integer, Integer>();
				while(rs.next()){
					String type = rs.getString("type");
					// Maps the type name back to the config id used in configList (message 1,
					// label 2, menu 3, menu_access 4); unknown types are skipped.
					if( type.equals("message") )
						map.put(UtilsConstants.MESSAGE, rs.getInt("version"));
					else if( type.equals("menu") )
						map.put(UtilsConstants.MENU, rs.getInt("version"));
					else if( type.equals("menu_access") )
						map.put(UtilsConstants.MENU_ACCESS, rs.getInt("version"));
					else if( type.equals("label") )
						map.put(UtilsConstants.LABEL, rs.getInt("version"));

					// API Logging begin
					JSONObject api = new JSONObject();
					// A JSON failure only loses the log entry; the version is already in the map.
					try {
						api.put("type", rs.getString("type"));
						api.put("version", rs.getInt("version"));
					} catch (JSONException e) {
						log.warn(e);
					}
					apiArray.put(api);
					// API Logging end
				}
			}else{
				apiReqRes.setResValue(APITypes.RESULTSET,null);
			}
		}catch(SQLException e){
			throw e;
		}finally{
			Helper.closeResultSet(rs);
			Helper.closeStatement(st);
		}
		return map;
	}
	public JSONArray getAPIReqRes(){
		return apiJsonArray;
	}
}
