package com.brivibex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * MariaDB for the tests and the example: the JDBC URL, user and password come from the system
 * properties db.url, db.user and db.password, and default to the local test database as root with
 * an empty password.
 */
public class TestDatabase {

	/**
	 * Read once when the class loads; setting the properties later has no effect.
	 */
	public static final String URL = System.getProperty("db.url", "jdbc:mariadb://127.0.0.1:3306/test");
	public static final String USER = System.getProperty("db.user", "root");
	public static final String PASSWORD = System.getProperty("db.password", "");

	public static Connection connect() throws SQLException {
		return DriverManager.getConnection(URL, USER, PASSWORD);
	}

	/**
	 * Runs each statement of an SQL file, relative to the project folder; a statement ends with ';'
	 * at the end of a line.
	 */
	public static void run(Connection connection, String file) throws IOException, SQLException {
		try (Statement st = connection.createStatement()) {
			// Splits at a ';' followed by spaces and then a newline or the end of the file, so a
			// ';' inside a line, as in a string literal, does not split.
			for (String sql : Files.readString(Path.of(file)).split(";\\s*(\\n|$)")) {
				// Comment lines are removed only for this blank check; a statement that has text
				// is sent with its comments.
				if (!sql.replaceAll("(?m)^\\s*--.*$", "").isBlank()) {
					st.execute(sql);
				}
			}
		}
	}
}
