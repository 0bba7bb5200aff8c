/*
 * Writes one row into an audit table by turning a column-to-value map into an INSERT statement.
 * The AuditObject overloads first flatten the object into standard columns and merge its extra
 * fields, then any caller map. Later entries win on equal keys, and the result goes to the map
 * overload. Non-null values are bound as string parameters, nulls become a literal NULL, and SQL
 * failures are rethrown as AuditException carrying the query text.
 */
package com.brivibex.audit;

import com.brivibex.audit.exception.AuditException;
import com.brivibex.log.Logger;
import com.brivibex.utils.helper.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AuditTrans {
 private static Logger log = Logger.getLogger(AuditTrans.class);
    private String tableName="AUDIT_TRANSACTIONS";

	public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public void addTrans(Connection connection, HashMap <String, Object> map) throws AuditException {
        // Table and column names are joined into the SQL text itself; only values are bound.
        String query = "INSERT INTO " + this.tableName;
        String columns = "";
        String values ="";
        // Non-null values are bound as string parameters
        List<String> params = new ArrayList<>();
        
        // Columns and placeholders are appended in the same pass, so the i-th column matches the
        // i-th value. For example {A=1, B=null} gives (A,B) VALUES (?,NULL) with one parameter
        // "1". Column order follows HashMap iteration.
        Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
        while (it.hasNext()) {
        	Map.Entry<String, Object> pairs = it.next();
			columns = columns + pairs.getKey() +",";
			if(pairs.getValue() != null){
				values = values + "?,";
				params.add(String.valueOf(pairs.getValue()));
			}else{
				values = values + "NULL" + ",";
			}
		}
        
        // Drops the trailing comma; an empty map leaves both strings empty, and substring then
        // throws.
        columns = columns.substring(0, columns.length()-1);
        values = values.substring(0, values.length() -1);
        query = query + "(" + columns + ") VALUES (" +  values + ")";

		log.debug("Audit query : "+query);
        PreparedStatement st = null;

        try
        {
            st = connection.prepareStatement(query);
            // JDBC parameter indices start at 1, and only non-null values were queued, so the
            // indices match the "?" marks in order.
            for (int i = 0; i < params.size(); i++) {
                st.setString(i + 1, params.get(i));
            }
            st.execute();
        }
        catch (SQLException e)
        {
            // The SQLException itself is passed on as the cause, so its message and reason are
            // kept; the query text travels with the exception.
            throw new AuditException(e, query);
        }
        finally
        {
            Helper.closeStatement(st);
        }
    }
    
	/**
	 * Calls getMsfRequest and getMsfResponse without null checks, so both must be set. Extra
	 * fields are put last and override standard keys of the same name.
	 */
	protected HashMap<String, Object> getAuditMap(AuditObject auditObject){
		HashMap<String, Object> map = new HashMap<>();
		map.put("MSG_ID", auditObject.getMsfRequest().getMsgID());
		map.put("SVC_GROUP", auditObject.getMsfResponse().getSvcGroup());
		map.put("SVC_NAME", auditObject.getMsfResponse().getSvcName());
		map.put("SVC_VERSION", auditObject.getSvcVersion());
		map.put("INFOID", auditObject.getMsfResponse().getInfoID());
		map.put("INFO_MSG", auditObject.getMsfResponse().getInfoMsg());
		map.put("APP_ID", auditObject.getMsfResponse().getAppID());
		map.put("USERNAME", auditObject.getUsername());
		map.put("USER_TYPE",auditObject.getUserType());
		map.put("API_TIME", auditObject.getApiTime());
		map.put("REQ_TIME", auditObject.getReqTime());
		map.put("RES_TIME", auditObject.getRespTime());
		map.put("SRC_IP", auditObject.getSrcIP());
		map.putAll(auditObject.getExtraFieldsMap());
		return map;
	}
	
	public void addTrans(Connection connection, AuditObject auditObject) throws AuditException {
		addTrans(connection, getAuditMap(auditObject));
	}
	
	/**
	 * The caller's map is merged after the audit map, so its keys override both standard and extra
	 * columns.
	 */
	public void addTrans(Connection connection, AuditObject auditObject, HashMap<String, Object> map) throws AuditException {
		HashMap<String, Object> _map = getAuditMap(auditObject);
		_map.putAll(map);
		addTrans(connection, _map);
	}
}
