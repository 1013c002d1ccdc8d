package SylaVik;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** SELECT from a Driver connection to the Salesforce stand-in, down to SOQL and back to a ResultSet. */
class SelectTest {
	static salesforce.SalesforceStandIn sf;
	static Connection conn;

	@BeforeAll
	static void connect() throws Exception {
		sf = new salesforce.SalesforceStandIn(0).start();
		conn = DriverManager.getConnection("jdbc:salesforce:User=alice@example.com;Password=Secret1;SecurityToken=TOKEN1;LoginURL=" + sf.getLoginUrl());
	}

	@AfterAll
	static void close() throws Exception {
		conn.close();
		sf.stop();
	}

	static List<String> rows(ResultSet rs) throws SQLException {
		List<String> rows = new ArrayList<String>();
		while (rs.next()) {
			StringBuilder row = new StringBuilder();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) row.append(i > 1 ? "|" : "").append(rs.getString(i));
			rows.add(row.toString());
		}
		return rows;
	}

	static List<String> query(String sql) throws SQLException {
		Statement st = JdbcFactory.createStatement((StatementProperties) conn);
		return rows(st.executeQuery(sql));
	}

	@Test
	void whereOrderByLimit() throws Exception {
		assertEquals(List.of("001000000000001AAA|Acme Corporation", "001000000000004AAA|Acme Subsidiary GmbH"),
				query("SELECT Id, Name FROM Account WHERE Name LIKE 'A%' ORDER BY Name LIMIT 2"));
	}

	@Test
	void starIsEveryColumnOfTheDescribe() throws Exception {
		ResultSet rs = JdbcFactory.createStatement((StatementProperties) conn).executeQuery("SELECT * FROM Account");
		assertEquals(20, rs.getMetaData().getColumnCount());
		assertEquals("Name", rs.getMetaData().getColumnName(8));
		assertEquals(4, rows(rs).size());
	}

	@Test
	void countGroupBy() throws Exception {
		assertEquals(List.of("Manufacturing|2", "Energy|1", "Technology|1"), query("SELECT Industry, COUNT(Id) FROM Account GROUP BY Industry"));
	}

	@Test
	void parentChildJoin() throws Exception {
		assertEquals(List.of("Acme Corporation|Smith", "Acme Corporation|Doe", "Globex Energy|Scorpio", "Initech|Gibbons"),
				query("SELECT a.Name, c.LastName FROM Account a INNER JOIN Contact c ON a.Id = c.AccountId"));
	}

	@Test
	void pagesThroughQueryMore() throws Exception {
		sf.maxBatchSize = 2;
		try {
			assertEquals(List.of("Hank Scorpio", "Jane Doe", "John Smith", "Peter Gibbons", "Sam Loner"), query("SELECT Name FROM Contact ORDER BY Name"));
		} finally {
			sf.maxBatchSize = 2000;
		}
	}

	@Test
	void preparedStatementBindsParameters() throws Exception {
		PreparedStatement ps = JdbcFactory.createPreparedStatement("SELECT Name FROM Account WHERE Industry IN (?, ?) AND NumberOfEmployees > ? ORDER BY Name", (StatementProperties) conn);
		ps.setString(1, "Manufacturing");
		ps.setString(2, "Energy");
		ps.setInt(3, 100);
		assertEquals(List.of("Acme Corporation", "Globex Energy"), rows(ps.executeQuery()));
	}

	@Test
	void unknownTableIsNamed() {
		SQLException e = assertThrows(SQLException.class, () -> query("SELECT Foo FROM Nope"));
		assertTrue(e.getMessage().contains("Nope"), e.getMessage());
	}

	@Test
	void malformedSqlIsAParseError() {
		SQLException e = assertThrows(SQLException.class, () -> query("SELECT Id FROM"));
		assertTrue(e.getCause() instanceof QueryException, String.valueOf(e.getCause()));
	}
}
