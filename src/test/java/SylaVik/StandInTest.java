package SylaVik;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/** Base of the tests on a Driver connection to the Salesforce stand-in (stubs/salesforce), started for each test class. */
abstract class StandInTest {
	static salesforce.SalesforceStandIn sf;
	/**
	 * Shared by all tests of a class: opened before the first and closed after the last.
	 */
	static Connection conn;

	@BeforeAll
	static void connect() throws Exception {
		sf = new salesforce.SalesforceStandIn(0).start();
		conn = DriverManager.getConnection(url());
	}

	@AfterAll
	static void close() throws Exception {
		conn.close();
		sf.stop();
	}

	static String url() {
		return "jdbc:salesforce:User=alice@example.com;Password=Secret1;SecurityToken=TOKEN1;LoginURL=" + sf.getLoginUrl();
	}

	/** The rows of the result, each as its values joined by '|'. */
	static List<String> rows(ResultSet rs) throws SQLException {
		List<String> rows = new ArrayList<String>();
		while (rs.next()) {
			StringBuilder row = new StringBuilder();
			// Columns are 1-based, and the separator goes only between values. A SQL NULL appears
			// as the text "null".
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) row.append(i > 1 ? "|" : "").append(rs.getString(i));
			rows.add(row.toString());
		}
		return rows;
	}

	static List<String> query(String sql) throws SQLException {
		// The connection must implement StatementProperties, or the cast fails.
		return rows(JdbcFactory.createStatement((StatementProperties) conn).executeQuery(sql));
	}
}
