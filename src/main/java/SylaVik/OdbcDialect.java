package SylaVik;

/** The JDBC-ODBC bridge: standard names, whatever database is behind it. */
public class OdbcDialect extends GenericDialect {
	public String getDriverClassName() {
		return "sun.jdbc.odbc.JdbcOdbcDriver";
	}

	/**
	 * Batching is off, so statements go one at a time.
	 */
	public boolean supportsBatching() {
		return false;
	}

	protected Dialect createCopy() {
		return new OdbcDialect();
	}
}
