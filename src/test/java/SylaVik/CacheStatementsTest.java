/*
 * Runs the driver's CACHE statements end to end through DriverManager against a server from
 * salesforce.SalesforceStandIn that is started once for the class. Connections keep their cache in
 * a file under the temporary directory, or in an in-memory Derby database named through
 * Properties. Tests fill the cache from the server, read it back through the #Cache suffix, use
 * #Temp tables, named transactions, CACHE RESET and AutoCache, and compare results as text rows
 * from StandInTest.rows.
 */
package SylaVik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The cache jobs as SQL statements on a Driver connection to the Salesforce stand-in. */
class CacheStatementsTest {
	/**
	 * JUnit fills this static directory once for the class, so every cache file and log the tests
	 * write lives there and is removed after the class.
	 */
	@TempDir
	static Path dir;
	static salesforce.SalesforceStandIn sf;

	@BeforeAll
	static void start() throws Exception {
		sf = new salesforce.SalesforceStandIn(0).start();
	}

	@AfterAll
	static void stop() {
		sf.stop();
	}

	static Connection connect(String extra, Properties props) throws SQLException {
		// The extra Name=Value pairs come after the login ones; the driver lets URL pairs win over
		// anything in props.
		return DriverManager.getConnection("jdbc:salesforce:User=alice@example.com;Password=Secret1;SecurityToken=TOKEN1;LoginURL="
				+ sf.getLoginUrl() + ";" + extra, props);
	}

	static Connection sqlite(String extra) throws SQLException {
		// The file name is prefixed with the length of extra, so "Tx=1" gives 4c.db and "" gives
		// 0c.db; connections whose extras have equal length share one database file.
		return connect("CacheLocation=" + dir.resolve(extra.length() + "c.db") + ";" + extra, new Properties());
	}

	static List<String> query(Connection conn, String sql) throws SQLException {
		// The Connection must also be a StatementProperties, or this cast fails.
		return StandInTest.rows(JdbcFactory.createStatement((StatementProperties) conn).executeQuery(sql));
	}

	static int update(Connection conn, String sql) throws SQLException {
		Statement st = JdbcFactory.createStatement((StatementProperties) conn);
		st.execute(sql);
		// The assertions read getUpdateCount after execute as the number of rows a CACHE statement
		// wrote.
		return st.getUpdateCount();
	}

	@Test
	void cacheThenReadTruncateAndReset() throws Exception {
		Path log = dir.resolve("reset.log");
		try (Connection conn = sqlite("Logfile=" + log + ";Verbosity=2")) {
			// Only accounts whose Name starts with A are cached, so the count is 2.
			assertEquals(2, update(conn, "CACHE Account SELECT * FROM Account WHERE Name LIKE 'A%'"));
			// Read from the cache: only the two cached rows, though the server holds four.
			assertEquals(List.of("Acme Corporation", "Acme Subsidiary GmbH"), query(conn, "SELECT Name FROM Account#Cache ORDER BY Name"));
			// WITH TRUNCATE empties the cached table before the new rows go in, so only Initech is
			// left.
			update(conn, "CACHE Account WITH TRUNCATE SELECT * FROM Account WHERE Name = 'Initech'");
			assertEquals(List.of("Initech|Austin"), query(conn, "SELECT Name, BillingCity FROM Account#Cache"));
			update(conn, "CACHE RESET");
			query(conn, "SELECT Name FROM Account");
		}
		// The reset drops the describe read before it: the SELECT after it describes Account again.
		String text = java.nio.file.Files.readString(log);
		// Splitting on the message and subtracting one counts how often it occurs: one describe
		// before the reset and one after it make 2.
		assertEquals(2, text.split("Executing sys_tablecolumns.rsd").length - 1, text);
		assertFalse(text.contains("<describeSObject"), text); // the exchange's bodies are above Verbosity 2
	}

	@Test
	void autoCacheFillsWhileRead() throws Exception {
		// This test has its own server because it stops it midway, which would otherwise break the
		// shared sf for the tests that follow.
		salesforce.SalesforceStandIn own = new salesforce.SalesforceStandIn(0).start();
		// AutoCache=true makes an ordinary SELECT fill the cache file as it reads, which the COUNT
		// on Contact#Cache then checks.
		Connection conn = DriverManager.getConnection("jdbc:salesforce:User=alice@example.com;Password=Secret1;SecurityToken=TOKEN1;AutoCache=true;LoginURL="
				+ own.getLoginUrl() + ";CacheLocation=" + dir.resolve("auto.db"));
		assertEquals(5, query(conn, "SELECT * FROM Contact").size());
		assertEquals(List.of("5"), query(conn, "SELECT COUNT(*) FROM Contact#Cache"));
		// While it is fresh, the cached table answers the SELECT: the server is not asked.
		own.stop();
		// Of the five cached contacts, exactly one has Title CEO.
		assertEquals(1, query(conn, "SELECT * FROM Contact WHERE Title = 'CEO'").size());
		conn.close();
	}

	@Test
	void tempTableInsertThenSelect() throws Exception {
		try (Connection conn = sqlite("")) {
			// Rows inserted into Account#Temp are read back by a SELECT on the same suffix within
			// the same connection.
			update(conn, "INSERT INTO Account#Temp (Name, BillingCity) VALUES ('Temp One', 'Oslo')");
			update(conn, "INSERT INTO Account#Temp (Name, BillingCity) VALUES ('Temp Two', 'Rome')");
			assertEquals(List.of("Temp One|Oslo", "Temp Two|Rome"), query(conn, "SELECT Name, BillingCity FROM Account#Temp ORDER BY Name"));
		}
	}

	@Test
	void cacheTransactionCommitsAndRollsBack() throws Exception {
		try (Connection conn = sqlite("Tx=1")) {
			update(conn, "CACHE Account SELECT * FROM Account WHERE Name LIKE 'A%'");
			// ROLLBACK runs first, so the check can still see whether the two Acme rows came back
			// before the COMMIT round replaces them; each round uses its own transaction name.
			for (String end : new String[] { "ROLLBACK", "COMMIT" }) {
				update(conn, "CACHE WITH BEGIN TRANSACTION t" + end);
				// The truncate and the new row both happen inside the named transaction, so a
				// rollback must undo both, and a commit must keep Initech alone.
				update(conn, "CACHE Account WITH TRUNCATE, TRANSACTION t" + end + " SELECT * FROM Account WHERE Name = 'Initech'");
				update(conn, "CACHE WITH " + end + " TRANSACTION t" + end);
				assertEquals(end.equals("COMMIT") ? List.of("Initech") : List.of("Acme Corporation", "Acme Subsidiary GmbH"),
						query(conn, "SELECT Name FROM Account#Cache ORDER BY Name"));
			}
		}
	}

	@Test
	void havingRunsInTheTempDatabase() throws Exception {
		try (Connection conn = sqlite("")) {
			// Only the Customer type has more than one account, so just that group passes HAVING
			// COUNT(*) > 1.
			assertEquals(List.of("Customer|2"), query(conn, "SELECT Type, COUNT(*) FROM Account GROUP BY Type HAVING COUNT(*) > 1"));
		}
	}

	@Test
	void derbyCache() throws Exception {
		// Derby's error log is pointed into the temporary directory before the embedded driver is
		// first used.
		System.setProperty("derby.stream.error.file", dir.resolve("derby.log").toString());
		Properties props = new Properties();
		// Mixed-case property names still match, since parse lower-cases every name.
		props.setProperty("CacheDriver", "org.apache.derby.jdbc.EmbeddedDriver");
		props.setProperty("CacheConnection", "jdbc:derby:memory:sfcache;create=true");
		try (Connection conn = connect("", props)) {
			assertEquals(4, update(conn, "CACHE Account SELECT * FROM Account"));
			// Caching again without TRUNCATE reports the one row this statement wrote; the query
			// then finds Initech by its city.
			assertEquals(1, update(conn, "CACHE Account SELECT * FROM Account WHERE BillingCity = 'Austin'"));
			assertEquals(List.of("Initech"), query(conn, "SELECT Name FROM Account#Cache WHERE BillingCity = 'Austin'"));
		}
	}
}
