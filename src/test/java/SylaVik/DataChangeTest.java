/*
 * Runs INSERT, UPSERT, UPDATE, DELETE and GETDELETED through a driver connection to a local
 * server, using the conn, query and url members inherited from StandInTest. The update helper runs
 * one statement and returns its count. The insert helper adds an Account and reads its new Id
 * back. Most tests insert records under their own names and read them back with query, so their
 * checks do not match other tests' records.
 */
package SylaVik;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import org.junit.jupiter.api.Test;

/** INSERT, UPSERT, UPDATE, DELETE and GETDELETED from a Driver connection to the Salesforce stand-in. */
class DataChangeTest extends StandInTest {
	static int update(String sql) throws Exception {
		// Each call creates a new statement on the shared connection, through the
		// StatementProperties cast, and returns executeUpdate's count.
		return JdbcFactory.createStatement((StatementProperties) conn).executeUpdate(sql);
	}

	static String insert(String name) throws Exception {
		assertEquals(1, update("INSERT INTO Account (Name, Industry) VALUES ('" + name + "', 'Energy')"));
		// After an insert, SCOPE_IDENTITY returns the new Id as the first "|"-separated field of
		// the first row.
		return query("SELECT SCOPE_IDENTITY()").get(0).split("\\|")[0];
	}

	@Test
	void insertIsFoundWithItsId() throws Exception {
		String id = insert("Acme");
		assertEquals(List.of(id + "|Energy"), query("SELECT Id, Industry FROM Account WHERE Name = 'Acme'"));
		// An updategram is accepted as the statement text: two sync blocks, each with one after
		// element, insert two records, so the count is 2.
		assertEquals(2, update("<root xmlns:u='urn:schemas-microsoft-com:xml-updategram'><u:sync><u:after><Account Name='B1'/></u:after></u:sync>"
				+ "<u:sync><u:after><Account Name='B2'/></u:after></u:sync></root>"));
	}

	@Test
	void insertFromSelectOfTempRows() throws Exception {
		// The #Temp suffix makes Lead#Temp a local table of rows, which the INSERT ... SELECT
		// below copies into Lead.
		update("INSERT INTO Lead#Temp (LastName, Company) VALUES ('Temp1', 'T1 Ltd')");
		update("INSERT INTO Lead#Temp (LastName, Company) VALUES ('Temp2', 'T2 Ltd')");
		assertEquals(2, update("INSERT INTO Lead (LastName, Company) SELECT LastName, Company FROM Lead#Temp"));
		assertEquals(List.of("Temp1|T1 Ltd", "Temp2|T2 Ltd"), query("SELECT LastName, Company FROM Lead WHERE LastName LIKE 'Temp%' ORDER BY LastName"));
		// A SELECT that matches no temp rows inserts nothing and returns 0 rather than failing.
		assertEquals(0, update("INSERT INTO Lead (LastName, Company) SELECT LastName, Company FROM Lead#Temp WHERE LastName = 'none'"));
		// When a required column is left out, the server's error text is passed through unchanged.
		SQLException e = assertThrows(SQLException.class, () -> update("INSERT INTO Lead (Company) SELECT Company FROM Lead#Temp"));
		assertEquals("REQUIRED_FIELD_MISSING:Required fields are missing: [LastName]. ", e.getMessage());
	}

	@Test
	void upsertByExternalId() throws Exception {
		// ExternalIdColumn names the matching column: the second insert with E1 renames the Ext1
		// record to Ext1b instead of adding one, as the read-back shows.
		update("INSERT INTO Account (Name, External_Id__c, ExternalIdColumn) VALUES ('Ext1', 'E1', 'External_Id__c')");
		update("INSERT INTO Account (Name, External_Id__c, ExternalIdColumn) VALUES ('Ext1b', 'E1', 'External_Id__c')");
		assertEquals(1, update("UPSERT INTO Account (Name, External_Id__c) VALUES ('Ext2', 'E2')"));
		assertEquals(List.of("Ext1b|E1", "Ext2|E2"), query("SELECT Name, External_Id__c FROM Account WHERE Name LIKE 'Ext%' ORDER BY Name"));
	}

	@Test
	void updateByIdOnly() throws Exception {
		String id = insert("Upd");
		assertEquals(1, update("UPDATE Account SET Industry = 'Retail' WHERE Id = '" + id + "'"));
		assertEquals(List.of("Retail"), query("SELECT Industry FROM Account WHERE Id = '" + id + "'"));
		// Bracket-quoted table and column names resolve to the same Id check.
		assertEquals(1, update("UPDATE [Account] SET Industry = 'Energy' WHERE [Id] = '" + id + "'"));
		// A WHERE clause without Id is refused by the driver before any request is sent.
		SQLException e = assertThrows(SQLException.class, () -> update("UPDATE Account SET Industry = 'Banking' WHERE Name = 'Upd'"));
		assertEquals("All key columns must be given in the WHERE clause of an UPDATE or DELETE statement.", e.getMessage());
		// Two extra connections show that AllowUpdateWithoutKey applies only to the connection
		// that sets it; try-with-resources closes both.
		try (Connection allowing = DriverManager.getConnection(url() + ";AllowUpdateWithoutKey=true"); Connection plain = DriverManager.getConnection(url())) {
			e = assertThrows(SQLException.class, () -> JdbcFactory.createStatement((StatementProperties) allowing).executeUpdate("UPDATE Account SET Industry = 'Banking' WHERE Name = 'Upd'"));
			assertTrue(e.getMessage().startsWith("MALFORMED_ID"), e.getMessage()); // past the check, to the server without an Id
			e = assertThrows(SQLException.class, () -> update("UPDATE Account SET Industry = 'Banking' WHERE Name = 'Upd'"));
			assertTrue(e.getMessage().startsWith("All key columns"), e.getMessage()); // each connection keeps its own settings
		}
	}

	@Test
	void deleteThenGetDeleted() throws Exception {
		String id = insert("Gone");
		assertEquals(1, update("DELETE FROM Account WHERE Id = '" + id + "'"));
		assertEquals(List.of(), query("SELECT Id FROM Account WHERE Id = '" + id + "'"));
		// GETDELETED filtered on SystemModstamp lists deleted records, with the one just deleted
		// last and further fields after its id.
		List<String> deleted = query("GETDELETED FROM Account WHERE SystemModstamp > '2020-01-01'");
		assertTrue(deleted.get(deleted.size() - 1).startsWith(id + "|"), deleted.toString());
	}

	@Test
	void deleteOfSeveralIdsGivesEachResult() throws Exception {
		String a = insert("Two1"), b = insert("Two2");
		// One IN list deletes both ids in a single statement.
		update("DELETE FROM Account WHERE Id IN ('" + a + "', '" + b + "')");
		assertEquals(2, query("SELECT SCOPE_IDENTITY()").size()); // a result row for each deleted id
		assertEquals(List.of(), query("SELECT Id FROM Account WHERE Name LIKE 'Two%'"));
	}

	@Test
	void updateToNullLeavesColumnsWhoseNameItContains() throws Exception {
		// HasOptedOutOfEmail contains the text "Email", yet setting it to NULL must leave the
		// Email column untouched.
		assertEquals(1, update("UPDATE Contact SET HasOptedOutOfEmail = NULL WHERE Id = '003000000000001AAA'"));
		assertEquals(List.of("john.smith@acme.example"), query("SELECT Email FROM Contact WHERE Id = '003000000000001AAA'"));
		// A table-qualified column is also cleared: Title reads back empty, shown by the empty
		// field before "|".
		update("UPDATE Contact SET Contact.Title = NULL WHERE Id = '003000000000001AAA'");
		assertEquals(List.of("|john.smith@acme.example"), query("SELECT Title, Email FROM Contact WHERE Id = '003000000000001AAA'"));
	}

	@Test
	void requiredFieldMissingIsTheServersError() {
		SQLException e = assertThrows(SQLException.class, () -> update("INSERT INTO Account (Industry) VALUES ('Energy')"));
		assertEquals("REQUIRED_FIELD_MISSING:Required fields are missing: [Name]. ", e.getMessage());
	}

	@Test
	void bulkInsert() throws Exception {
		java.io.File log = java.io.File.createTempFile("bulk", ".log");
		// With UseBulkAPI, the log shows jobInfo and batchInfo messages. The connection is closed
		// before the log is read.
		Connection bulk = DriverManager.getConnection(url() + ";UseBulkAPI=true;Logfile=" + log + ";Verbosity=3");
		assertEquals(1, JdbcFactory.createStatement((StatementProperties) bulk).executeUpdate("INSERT INTO Account (Name) VALUES ('Bulky')"));
		bulk.close();
		assertEquals(List.of("Bulky"), query("SELECT Name FROM Account WHERE Name = 'Bulky'"));
		String text = java.nio.file.Files.readString(log.toPath());
		assertTrue(text.contains("jobInfo") && text.contains("batchInfo"), text);
	}

	@Test
	void bulkDelete() throws Exception {
		String id = insert("BulkGone");
		java.io.File log = java.io.File.createTempFile("bulk", ".log");
		Connection bulk = DriverManager.getConnection(url() + ";UseBulkAPI=true;Logfile=" + log + ";Verbosity=3");
		assertEquals(1, JdbcFactory.createStatement((StatementProperties) bulk).executeUpdate("DELETE FROM Account WHERE Id = '" + id + "'"));
		bulk.close();
		assertEquals(List.of(), query("SELECT Id FROM Account WHERE Id = '" + id + "'"));
		String text = java.nio.file.Files.readString(log.toPath());
		// The bulk delete must go out as a bulk job with operation delete, never as a SOAP delete
		// call.
		assertTrue(text.contains("<operation>delete</operation>") && !text.contains("<delete"), text);
	}
}
