package SylaVik;

/** SQLite (the temp database and the default cache): any type name is taken, by affinity. */
public class SqliteDialect extends GenericDialect {
	public String getDriverClassName() {
		return "org.sqlite.JDBC";
	}

	public String getTextType() {
		return "TEXT";
	}

	public String getTimestampType() {
		return "DATETIME";
	}

	public String getIdentityType() {
		return "INTEGER PRIMARY KEY AUTOINCREMENT";
	}

	/** Dates and times are kept as their text (the driver would keep milliseconds). */
	public Object convertValue(Object value, int sqlType) {
		// Only java.util.Date and its subclasses, such as java.sql.Timestamp, become text through
		// toString; all other values pass unchanged.
		return value instanceof java.util.Date ? value.toString() : value;
	}

	public boolean supportsSequences() {
		return false;
	}

	protected Dialect createCopy() {
		return new SqliteDialect();
	}
}
