/*
 * Stand-in for an Oracle database, for the tests: no Oracle can be had here. It wraps a MariaDB
 * connection that holds the library's schema (src/main/resources/sql/mysql.sql) and answers the
 * CONFIG package's procedures that the Oracle config adapters call itself, computing each answer
 * from the schema's tables by the rules of the MySQL adapters' queries. Every other call goes to
 * the wrapped connection unchanged. Only the members the adapters call are answered.
 */
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Struct;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OracleStandIn {

	public static Connection wrap(Connection connection) {
		return proxy(Connection.class, (p, method, args) -> {
			if (method.getName().equals("prepareCall") && ((String) args[0]).contains("CONFIG.P_")) {
				return new Procedure(connection, (String) args[0]).statement();
			}
			try {
				return method.invoke(connection, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, InvocationHandler handler) {
		return (T) Proxy.newProxyInstance(OracleStandIn.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	/**
	 * One call of a CONFIG procedure: its parameters by index, in and out.
	 */
	private static class Procedure {
		private final Connection connection;
		private final Map<Integer, Object> params = new HashMap<>();
		// config type in VERSION_MASTER, then the parameter indexes of form factor (0 for none),
		// version and array, the selected attributes with their table, and the status filter
		private String type, select, status;
		private int formFactorIndex = 1, versionIndex = 2, arrayIndex = 3;

		Procedure(Connection connection, String call) throws SQLException {
			this.connection = connection;
			String name = call.substring(call.indexOf("CONFIG.") + 7, call.indexOf('(')).trim().toUpperCase();
			status = "status='ACT'";
			if (name.equals("P_INFO_CONFIG")) {
				type = "message";
				select = "SELECT code, NULL, CAST(action_code AS CHAR), value FROM MESSAGE_CONFIG";
			} else if (name.equals("P_LABEL_CONFIG")) {
				type = "label";
				select = "SELECT code, value FROM LABEL_CONFIG";
			} else if (name.equals("P_MENU_CONFIG")) {
				type = "menu";
				select = "SELECT menu_code, NULL, NULL, parent_code, NULL, CAST(display_order AS DECIMAL(10)) FROM MENU_SORT_CONFIG";
			} else if (name.equals("P_MENU_ACCESS_CONFIG")) {
				type = "menu_access";
				select = "SELECT menu_code, access_type, CASE WHEN status='ACT' THEN status END FROM MENU_ACCESS_CONFIG";
				status = "(status='ACT' OR status='DEL')";
				formFactorIndex = 0;
				versionIndex = 3;
				arrayIndex = 4;
			} else {
				throw new SQLException("Procedure not found: " + name);
			}
		}

		Object statement() {
			return proxy(java.sql.CallableStatement.class, (p, method, args) -> {
				switch (method.getName()) {
				case "setString":
				case "setInt":
					params.put((Integer) args[0], args[1]);
					return null;
				// The out type is ignored.
				case "registerOutParameter":
				case "close":
					return null;
				// Returns null here, though JDBC's executeQuery never does; results are read back
				// through getInt and getObject.
				case "executeQuery":
					execute();
					return null;
				// An unset parameter gives null, which getInt turns into a NullPointerException;
				// JDBC gives 0 for SQL NULL.
				case "getInt":
				case "getObject":
					return params.get(args[0]);
				default:
					throw new UnsupportedOperationException(method.getName());
				}
			});
		}

		private void execute() throws SQLException {
			String formFactorPart = formFactorIndex == 0 ? "" : " AND form_factor = ?";
			List<Object> formFactor = formFactorIndex == 0 ? List.of() : Arrays.asList(params.get(formFactorIndex));
			int lowerVersion = (Integer) params.get(versionIndex);

			List<Object> values = new ArrayList<>(List.of(type));
			values.addAll(formFactor);
			List<Object[]> rows = query("SELECT MAX(version) FROM VERSION_MASTER WHERE type = ?" + formFactorPart, values);
			Object max = rows.get(0)[0];
			int version = max == null ? 0 : ((Number) max).intValue();
			params.put(versionIndex, version);
			if (version == 0 || version == lowerVersion) {
				return;
			}
			values.add(lowerVersion);
			rows = query("SELECT created_at FROM VERSION_MASTER WHERE type = ?" + formFactorPart + " AND version = ?", values);
			Timestamp createdAt = rows.isEmpty() ? null : (Timestamp) rows.get(0)[0];
			values = new ArrayList<>();
			if (createdAt != null) {
				values.add(createdAt);
			}
			values.addAll(formFactor);
			rows = query(select + " WHERE " + (createdAt == null ? "" : "created_at > ? AND ") + status
					+ " AND is_deleted IS NULL" + formFactorPart + " ORDER BY created_at DESC", values);
			Object[] structs = new Object[rows.size()];
			for (int i = 0; i < structs.length; i++) {
				Object[] attributes = rows.get(i);
				// The Struct answers only getAttributes, and the Array only getArray; any other
				// call throws UnsupportedOperationException.
				structs[i] = proxy(Struct.class, (p, method, args) -> answer(method, "getAttributes", attributes));
			}
			params.put(arrayIndex, proxy(Array.class, (p, method, args) -> answer(method, "getArray", structs)));
		}

		private static Object answer(Method method, String name, Object value) {
			if (method.getName().equals(name)) {
				return value;
			}
			throw new UnsupportedOperationException(method.getName());
		}

		/**
		 * Runs the query with the values as its parameters, in order, and returns its rows.
		 */
		private List<Object[]> query(String sql, List<Object> values) throws SQLException {
			List<Object[]> rows = new ArrayList<>();
			try (PreparedStatement st = connection.prepareStatement(sql)) {
				for (int i = 0; i < values.size(); i++) {
					st.setObject(i + 1, values.get(i));
				}
				try (ResultSet rs = st.executeQuery()) {
					int columns = rs.getMetaData().getColumnCount();
					while (rs.next()) {
						Object[] row = new Object[columns];
						for (int i = 0; i < columns; i++) {
							row[i] = rs.getObject(i + 1);
						}
						rows.add(row);
					}
				}
			}
			return rows;
		}
	}
}
