/*
 * Loads message texts and their action codes for one form factor from a SQL Server database when
 * the stored message version has moved past lowerVersion. getConfig works in two steps that share
 * one statement variable and one result variable. A probe reads the newest message version and the
 * creation time of the base version. A second query then pulls the active, undeleted message rows
 * created after that time. Every step is written into apiJsonArray as an APIRequestResponse with
 * the request text, a response time and a JSON view of the result, which callers can read back
 * after the call.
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

public class MessageMSSqlConfig extends BaseConfig<Message> {

    private static Logger log = Logger.getLogger(MessageMSSqlConfig.class);

    @Override
    protected void getConfig(Connection connection) throws SQLException {
        // A new array per call, so the trace describes only this call: one entry if no update is
        // found, two otherwise.
        apiJsonArray = new JSONArray();
        APIRequestResponse apiReqRes = new APIRequestResponse();
        apiJsonArray.put(apiReqRes);

        // Without a FROM clause the two scalar subqueries always produce one row. The creation
        // time is NULL when no message version equals lowerVersion.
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
                // The probe always has one row. A form factor without message versions gives a
                // NULL maximum, read as 0.
                rs.next();
                version = rs.getInt("max_version");
                api.put("max_version", version);
                Timestamp lowVersionCreatedAt = rs.getTimestamp("low_version_created_at");
                api.put("low_version_created_at", lowVersionCreatedAt);
                // Closed before the second query reuses st and rs; the finally block would
                // otherwise close only the later pair.
                Helper.closeResultSet(rs);
                Helper.closeStatement(st);
                // Example: a base of 2 and a maximum of 5 continues. A base of 5 and a maximum of
                // 5, or a maximum of 0, returns with configList unchanged.
                if(version == 0 || lowerVersion == version){
                    log.info("No update for the version : " + lowerVersion);
                    return;
                }
                apiReqRes = new APIRequestResponse();
                apiJsonArray.put(apiReqRes);
                // The comparison is strict, so rows created at the very instant of the base
                // version row are not read. Without a base time the filter is left out and all
                // active rows are read.
                String queryPart = (lowVersionCreatedAt == null) ? "" : ("created_at > '" + lowVersionCreatedAt + "' AND ");
                // Newest rows come first, and rows are not merged by code.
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
                // When nothing matches, the trace records null and configList is not reassigned.
                if(rs.isBeforeFirst()){
                    JSONArray apiArray = new JSONArray();
                    apiReqRes.setResValue(APITypes.RESULTSET, apiArray);
                    configList = new Vector<Message>();
                    while(rs.next()){
                        Message msg = new Message();
                        // A NULL ACTION_CODE becomes 0 through getInt.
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
