/*
 * Runs SQL through the JDBC connection that StandInTest opens to a salesforce.SalesforceStandIn
 * server, and compares rows rendered as values joined by '|'. The cases cover filtering, ordering
 * and limits, aggregate grouping, joins of two and three tables, inner queries, paging in batches,
 * bound parameters, column metadata, and errors for unknown tables and malformed SQL. Two tests
 * change shared state, SalesforceSettings.PROPERTIES and sf.maxBatchSize, and set it back in
 * finally so later tests see the usual values.
 */
package SylaVik;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.util.List;
import org.junit.jupiter.api.Test;

/** SELECT from a Driver connection to the Salesforce stand-in, down to SOQL and back to a ResultSet. */
class SelectTest extends StandInTest {
	@Test
	void whereOrderByLimit() throws Exception {
		assertEquals(List.of("001000000000001AAA|Acme Corporation", "001000000000004AAA|Acme Subsidiary GmbH"),
				query("SELECT Id, Name FROM Account WHERE Name LIKE 'A%' ORDER BY Name LIMIT 2"));
	}

	@Test
	void starIsEveryColumnOfTheDescribe() throws Exception {
		// SELECT * takes every column of the table's describe: 20 columns with Name eighth, over
		// the four accounts on the server.
		ResultSet rs = JdbcFactory.createStatement((StatementProperties) conn).executeQuery("SELECT * FROM Account");
		assertEquals(20, rs.getMetaData().getColumnCount());
		assertEquals("Name", rs.getMetaData().getColumnName(8));
		assertEquals(4, rows(rs).size());
	}

	@Test
	void columnsHaveTheSchemasTypesAndEmptyIsNull() throws Exception {
		ResultSet rs = JdbcFactory.createStatement((StatementProperties) conn).executeQuery("SELECT Name, NumberOfEmployees, AnnualRevenue, CreatedDate FROM Account WHERE Name = 'Initech'");
		ResultSetMetaData md = rs.getMetaData();
		// Each column's JDBC type comes from the table's schema, and the metadata also names the
		// source table.
		assertEquals(List.of(Types.VARCHAR, Types.INTEGER, Types.DOUBLE, Types.TIMESTAMP), List.of(md.getColumnType(1), md.getColumnType(2), md.getColumnType(3), md.getColumnType(4)));
		assertEquals("Account", md.getTableName(2));
		assertTrue(rs.next());
		// getObject must return an Integer for the INTEGER column, because a Long or Double would
		// not equal the boxed 60.
		assertEquals(60, rs.getObject(2));
		assertEquals(Timestamp.from(Instant.parse("2024-03-01T08:15:00Z")), rs.getObject(4));
		rs = JdbcFactory.createStatement((StatementProperties) conn).executeQuery("SELECT Name, Birthdate FROM Contact WHERE Name = 'Jane Doe'");
		assertTrue(rs.next());
		// An empty Birthdate comes back as SQL null, and wasNull reports it after getTimestamp.
		assertNull(rs.getTimestamp("Birthdate"));
		assertTrue(rs.wasNull());
	}

	@Test
	void countGroupBy() throws Exception {
		// The expected groups are not in alphabetical order, so the result keeps the order in
		// which the server returns the groups.
		assertEquals(List.of("Manufacturing|2", "Energy|1", "Technology|1"), query("SELECT Industry, COUNT(Id) FROM Account GROUP BY Industry"));
	}

	@Test
	void parentChildJoin() throws Exception {
		assertEquals(List.of("Acme Corporation|Smith", "Acme Corporation|Doe", "Globex Energy|Scorpio", "Initech|Gibbons"),
				query("SELECT a.Name, c.LastName FROM Account a INNER JOIN Contact c ON a.Id = c.AccountId"));
	}

	@Test
	void joinsOfThreeTables() throws Exception {
		assertEquals(List.of("Acme Corporation|Smith|Archer", "Acme Corporation|Doe|Archer"),
				query("SELECT a.Name, c.LastName, u.LastName FROM Account a INNER JOIN Contact c ON a.Id = c.AccountId INNER JOIN User u ON a.OwnerId = u.Id "
						+ "WHERE a.Name = 'Acme Corporation' AND u.LastName = 'Archer'"));
		// Adding Attachment as a third joined table still gives 4 rows, the same count as the
		// two-table join.
		assertEquals(4, query("SELECT a.Name, c.LastName FROM Account a INNER JOIN Contact c ON a.Id = c.AccountId INNER JOIN Attachment t ON a.Id = t.ParentId").size());
	}

	@Test
	void joinIsRefusedWithoutJoinSupport() {
		// The setting lives in a static shared by every connection, so it is set back to true in
		// finally even when the assertion fails.
		SalesforceSettings.PROPERTIES.setValue("IsJoinSupport", "false");
		try {
			SQLException e = assertThrows(SQLException.class, () -> query("SELECT a.Name, c.LastName FROM Account a INNER JOIN Contact c ON a.Id = c.AccountId"));
			assertEquals("Join queries are not supported.", e.getMessage());
		} finally {
			SalesforceSettings.PROPERTIES.setValue("IsJoinSupport", "true");
		}
	}

	@Test
	void starOverAnInnerQueryKeepsItsWhere() throws Exception {
		// The outer * keeps the inner query's WHERE, so only the one Energy account comes back.
		assertEquals(List.of("Globex Energy"), query("SELECT * FROM (SELECT Name FROM Account WHERE Industry = 'Energy')"));
	}

	@Test
	void pagesThroughQueryMore() throws Exception {
		// With batches of 2, the 5 contacts arrive in three pages (2, 2, 1), so the result must
		// follow queryMore across all of them.
		sf.maxBatchSize = 2;
		try {
			assertEquals(List.of("Hank Scorpio", "Jane Doe", "John Smith", "Peter Gibbons", "Sam Loner"), query("SELECT Name FROM Contact ORDER BY Name"));
		} finally {
			// Set back to 2000 so later tests in the class get every row in one batch.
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
	void nullInListParameterIsLeftOut() throws Exception {
		PreparedStatement ps = JdbcFactory.createPreparedStatement("SELECT Name FROM Account WHERE Industry IN (?, ?, ?) ORDER BY Name", (StatementProperties) conn);
		ps.setNull(1, Types.VARCHAR);
		ps.setString(2, "Energy");
		ps.setString(3, "Technology");
		// A null in the IN list is dropped rather than matched, which leaves the two named
		// industries.
		assertEquals(List.of("Globex Energy", "Initech"), rows(ps.executeQuery()));
	}

	@Test
	void unknownTableIsNamed() {
		SQLException e = assertThrows(SQLException.class, () -> query("SELECT Foo FROM Nope"));
		assertTrue(e.getMessage().contains("Nope"), e.getMessage());
	}

	@Test
	void malformedSqlIsAParseError() {
		SQLException e = assertThrows(SQLException.class, () -> query("SELECT Id FROM"));
		// The parse error comes wrapped, with the QueryException as the cause of the SQLException.
		assertTrue(e.getCause() instanceof QueryException, String.valueOf(e.getCause()));
	}
}
