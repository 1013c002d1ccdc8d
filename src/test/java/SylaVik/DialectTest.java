/*
 * Checks the Dialect that forDriver picks for each driver class in TABLE. It compares type names
 * for text, boolean and timestamp, how a requested decimal(50,40) is capped, and how the
 * identifier Name is quoted. It also checks that forType maps SQLite to GenericDialect and that
 * render quotes each identifier of a parsed command.
 */
package SylaVik;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Types;

import org.junit.jupiter.api.Test;

class DialectTest {
	// driver class, text, boolean, timestamp, decimal(50,40), quoted "Name"
	private static final String[][] TABLE = {
		{ "org.apache.derby.jdbc.EmbeddedDriver", "VARCHAR(32672)", "BOOLEAN", "TIMESTAMP", "decimal(31, 31)", "\"NAME\"" },
		{ "com.google.cloud.sql.Driver", "LONGTEXT", "BIT", "DATETIME", "decimal(50, 30)", "`Name`" },
		{ "com.microsoft.sqlserver.jdbc.SQLServerDriver", "NVARCHAR(MAX)", "BIT", "DATETIME2", "decimal(38, 38)", "[Name]" },
		{ "org.sqlite.JDBC", "TEXT", "BOOLEAN", "DATETIME", "decimal(38, 38)", "\"Name\"" },
		{ "com.mysql.jdbc.Driver", "LONGTEXT", "BIT", "DATETIME", "decimal(50, 30)", "`Name`" },
		{ "oracle.jdbc.OracleDriver", "NVARCHAR2(2000)", "NUMBER(1)", "TIMESTAMP", "decimal(38, 38)", "\"NAME\"" },
		{ "oracle.jdbc.driver.OracleDriver", "NVARCHAR2(2000)", "NUMBER(1)", "TIMESTAMP", "decimal(38, 38)", "\"NAME\"" },
		{ "sun.jdbc.odbc.JdbcOdbcDriver", "VARCHAR(2000)", "BOOLEAN", "TIMESTAMP", "decimal(38, 38)", "\"Name\"" },
		{ "org.postgresql.Driver", "TEXT", "BOOLEAN", "TIMESTAMP", "decimal(50, 40)", "\"name\"" },
	};

	@Test
	void eachDialectNamesTypesAndQuotesItsWay() throws Exception {
		// Each TABLE row is one case. The driver name is the assertion message, so a failure shows
		// which dialect broke.
		for (String[] row : TABLE) {
			Dialect d = Dialect.forDriver(row[0]);
			assertEquals(row[0], d.getDriverClassName());
			assertEquals(row[1], d.getTypeName(Types.VARCHAR), row[0]);
			assertEquals(row[2], d.getTypeName(Types.BOOLEAN), row[0]);
			assertEquals(row[3], d.getTypeName(Types.TIMESTAMP), row[0]);
			// Precision 50 and scale 40 are limited per dialect. For example, a cap of 38 on both
			// gives decimal(38, 38), while the last row keeps both values.
			assertEquals(row[4], d.decimalType(50, 40), row[0]);
			// Quoting may also change case: some dialects give "NAME" or "name", and others keep
			// Name.
			assertEquals(row[5], d.getSyntax().quoteIdentifier("Name"), row[0]);
		}
		assertEquals(GenericDialect.class, Dialect.forType(DatabaseType.SQLite).getClass());
		// Rendering wraps the column and the table in the dialect's quotes.
		assertEquals("SELECT \"Id\" FROM \"Account\"", Dialect.forDriver("org.sqlite.JDBC").render(Command.parse("SELECT Id FROM Account")));
	}
}
