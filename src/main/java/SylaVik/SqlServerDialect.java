/*
 * Fills in the SQL Server specifics of GenericDialect: the JDBC driver class, name quoting, the
 * column types for text, binary, boolean, time stamp and identity columns, and schema and catalog
 * support.
 */
package SylaVik;

/** Microsoft SQL Server: bracketed names, schemas and catalogs. */
public class SqlServerDialect extends GenericDialect {
	public String getDriverClassName() {
		return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
	}

	public String getQuoteFormat() {
		// The name takes the place of %s, so Order becomes [Order].
		return "[%s]";
	}

	public String getTextType() {
		return "NVARCHAR(MAX)";
	}

	public String getBlobType() {
		return "VARBINARY(MAX)";
	}

	public String getBooleanType() {
		return "BIT";
	}

	public String getTimestampType() {
		return "DATETIME2";
	}

	public String getIdentityType() {
		// Identity values start at 1 and go up by 1.
		return "INT IDENTITY(1,1)";
	}

	public boolean supportsSchemas() {
		return true;
	}

	public boolean supportsCatalogs() {
		return true;
	}

	protected Dialect createCopy() {
		// Copies are SqlServerDialect instances, so they keep these overrides.
		return new SqlServerDialect();
	}
}
