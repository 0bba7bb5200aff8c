/*
 * Checks AuditTrans.addTrans against a freshly loaded schema: one call writes exactly one
 * AUDIT_TRANSACTIONS row. The row takes fields of the request, response and audit object, extra
 * columns added on the object, and the caller's map, in that order of precedence. A column the
 * table lacks surfaces as an AuditException that carries the query.
 */
package com.brivibex.audit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivibex.TestDatabase;
import com.brivibex.audit.exception.AuditException;
import com.brivibex.objects.MSFRequest;
import com.brivibex.objects.MSFResponse;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

class AuditTransTest {

	/**
	 * Fills every audit field the first test reads back, so each column asserted there has a known
	 * source value.
	 */
	private static AuditObject auditObject() {
		MSFRequest request = new MSFRequest();
		request.setMsgID("msg-1");
		MSFResponse response = new MSFResponse();
		response.setSvcGroup("config");
		response.setSvcName("getAllConfig");
		response.setInfoID("0");
		response.setInfoMsg("ok");
		response.setAppID("app1");
		AuditObject auditObject = new AuditObject(request, response);
		auditObject.setUsername("user");
		auditObject.setSvcVersion("1");
		auditObject.setReqTime("1000");
		auditObject.setSrcIP("127.0.0.1");
		return auditObject;
	}

	@Test
	void addTransWritesOneRowWithExtraAndCallerColumnsOverriding() throws Exception {
		try (Connection c = TestDatabase.connect()) {
			TestDatabase.run(c, "src/main/resources/sql/mysql.sql");
			AuditObject auditObject = auditObject();
			// USERNAME here replaces the object's own "user", and USER_TYPE "admin" is then
			// replaced by the map's "caller", as the asserts show.
			auditObject.addColumnNameValue("USERNAME", "extra");
			auditObject.addColumnNameValue("USER_TYPE", "admin");
			HashMap<String, Object> map = new HashMap<>();
			map.put("USER_TYPE", "caller");
			// A Long in the map is stored and read back as the text "1250".
			map.put("RES_TIME", 1250L);

			new AuditTrans().addTrans(c, auditObject, map);

			ResultSet rs = c.createStatement().executeQuery("SELECT * FROM AUDIT_TRANSACTIONS");
			assertTrue(rs.next());
			assertEquals("msg-1", rs.getString("MSG_ID"));
			assertEquals("getAllConfig", rs.getString("SVC_NAME"));
			assertEquals("app1", rs.getString("APP_ID"));
			assertEquals("extra", rs.getString("USERNAME"));
			assertEquals("caller", rs.getString("USER_TYPE"));
			assertEquals("1250", rs.getString("RES_TIME"));
			// Nothing sets API_TIME, so its column stays NULL.
			assertEquals(null, rs.getString("API_TIME"));
			assertFalse(rs.next());
		}
	}

	@Test
	void aBadColumnGivesTheQueryAndTheDatabasesReason() throws Exception {
		try (Connection c = TestDatabase.connect()) {
			TestDatabase.run(c, "src/main/resources/sql/mysql.sql");
			HashMap<String, Object> map = new HashMap<>();
			map.put("NO_SUCH_COLUMN", "x");

			// The cause is the driver's SQLException, whose message names the column, and the
			// query holds the full INSERT text.
			AuditException e = assertThrows(AuditException.class, () -> new AuditTrans().addTrans(c, auditObject(), map));
			assertTrue(e.getQuery().startsWith("INSERT INTO AUDIT_TRANSACTIONS("));
			assertTrue(e.getQuery().contains("NO_SUCH_COLUMN"));
			assertTrue(e.getMessage().contains("NO_SUCH_COLUMN"));
			assertEquals(1054, ((SQLException) e.getCause()).getErrorCode());
		}
	}
}
