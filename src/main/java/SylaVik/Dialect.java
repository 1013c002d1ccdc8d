package SylaVik;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Base class for SQL dialects, with a registry of dialects keyed by JDBC driver class name.
 */
public abstract class Dialect {

	/**
	 * The name of the column in the result set of DatabaseMetaData.getPrimaryKeys.
	 */
	public static final String COLUMN_NAME_KEY = "COLUMN_NAME";

	/**
	 * Registry of shared prototype dialects. forDriver hands out copies, so a caller's setName,
	 * setOptions or setSyntax never changes a prototype.
	 */
	private static final Hashtable<String, Dialect> dialectsByDriver = new Hashtable<String, Dialect>();

	/**
	 * These fields must stay above the static block. Static initializers run in textual order, and
	 * Hashtable.put throws on a null value.
	 */
	static final DerbyDialect derbyDialect = new DerbyDialect();
	static final CloudSqlDialect cloudSqlDialect = new CloudSqlDialect();
	static final SqlServerDialect sqlServerDialect = new SqlServerDialect();
	static final SqliteDialect sqliteDialect = new SqliteDialect();
	static final MySqlDialect mysqlDialect = new MySqlDialect();
	static final OracleDialect oracleDialect = new OracleDialect();
	static final OracleLegacyDialect oracleDriverDialect = new OracleLegacyDialect();
	static final OdbcDialect odbcDialect = new OdbcDialect();
	static final PostgreSqlDialect postgresDialect = new PostgreSqlDialect();

	static {
		// Keys are the upper-cased class names of the supported JDBC drivers.
		dialectsByDriver.put("org.apache.derby.jdbc.EmbeddedDriver".toUpperCase(), Dialect.derbyDialect);
		dialectsByDriver.put("com.google.cloud.sql.Driver".toUpperCase(), Dialect.cloudSqlDialect);
		dialectsByDriver.put("com.microsoft.sqlserver.jdbc.SQLServerDriver".toUpperCase(), Dialect.sqlServerDialect);
		dialectsByDriver.put("org.sqlite.JDBC".toUpperCase(), Dialect.sqliteDialect);
		dialectsByDriver.put("com.mysql.jdbc.Driver".toUpperCase(), Dialect.mysqlDialect);
		dialectsByDriver.put("oracle.jdbc.OracleDriver".toUpperCase(), Dialect.oracleDialect);
		// Both Oracle driver class names are registered, each with its own dialect.
		dialectsByDriver.put("oracle.jdbc.driver.OracleDriver".toUpperCase(), Dialect.oracleDriverDialect);
		dialectsByDriver.put("sun.jdbc.odbc.JdbcOdbcDriver".toUpperCase(), Dialect.odbcDialect);
		dialectsByDriver.put("org.postgresql.Driver".toUpperCase(), Dialect.postgresDialect);
	}

	private SqlDialect syntax;
	private boolean enabled = false;
	private String[] options = new String[0];
    private String name;

	/**
	 * Create a connection based on connection string provided.
	 * @param connectionString The connection string to connect to the data store.
	 * @return Returns an open JDBC {java.sql.Connection} object.
	 * @throws SQLException Thrown if any database interaction fails.
	 */
	public Connection connect(String connectionString) throws SQLException {
		// A null or empty string is rejected before any driver is loaded.
		if (connectionString != null && connectionString.length() > 0) {
			try {
				// Loading and instantiating the driver class makes it available to DriverManager.
				// Any failure, including a missing class, is reported with the driver name and the
				// cause message.
				Class.forName(getDriverClassName()).newInstance();
			} catch (Exception e) {
				throw new JdbcException(ErrorFactory.format("Unable to load the appropriate driver [{0}]. Details: {1}", new Object[] { getDriverClassName(), e.getMessage() }));
			}
			return DriverManager.getConnection(connectionString);
		} else {
			throw new JdbcException(ErrorFactory.format("[{0}]: The connection string cannot be empty", new Object[] { getName() }));
		}
	}

    /**
     * Get the name of this dialect, defaulting to the driver class name.
     * @return The name of the driver.
     */
    public String getName() {
        // An unset or empty name falls back to the driver class name and is then cached.
        if (name == null || name.length() <= 0) {
            name = getDriverClassName();
        }
        if (options.length > 0) {}
        return name;
    }

    /**
     * Sets the name of this dialect.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get the class name of the JDBC driver.
     * @return The class name of the driver.
     */
    public abstract String getDriverClassName();

	/**
	 * Set any options for this dialect.
	 * @param options The array of options; null is ignored.
	 */
	public void setOptions(String[] options) {
		// A null argument keeps the previous options, so options is never null.
		if (options != null) {
			this.options = options;
		}
	}

	/**
	 * Get the string format used to quote an identifier that is a keyword.
	 * @return String format for the keyword.
	 */
	public String getQuoteFormat() {
		return "\"%s\"";
	}

    /**
     * The method called to ensure that a value is safe to pass to a command's parameter for a given dialect.
     * @param value The value being passed to the parameter.
     * @param sqlType The type this value is being assigned to.
     * @return The converted value, if any. The default base implementation just returns the value given.
     * @throws SQLException Thrown if any database interaction fails.
     */
    public Object convertValue(Object value, int sqlType) throws SQLException {
        return value;
    }

	/**
	 * Adjust a JDBC index for this dialect.
	 * @param index The JDBC index value
	 * @return The adjusted index. The base implementation returns the index unchanged.
	 */
	public int normalizeIndex(int index) {
		return index;
	}

	/**
	 * Get the datatype used for a text column. All Dialect's must implement this method.
	 * @return The string name of the datatype.
	 */
	public abstract String getTextType();

	/**
	 * Get the datatype used for a blob or binary column. All Dialect's must implement this method.
	 * @return The string name of the datatype.
	 */
	public abstract String getBlobType();

	/**
	 * Get the datatype used for a boolean/bit column. All Dialect's must implement this method.
	 * @return The string name of the datatype.
	 */
	public abstract String getBooleanType();

	/**
	 * Get the datatype used for a date column. All Dialect's must implement this method.
	 * @return The string name of the datatype.
	 */
	public abstract String getDateType();

	/**
	 * Get the datatype used for a time column. All Dialect's must implement this method.
	 * @return The string name of the datatype.
	 */
	public abstract String getTimeType();

	/**
	 * Get the datatype used for a decimal column, with precision and scale clamped to the dialect's limits.
	 * @param precisionIn The precision to use for the datatype.
	 * @param scaleIn The scale size to use for the datatype.
	 * @return The string name of the datatype.
	 */
	public String decimalType(int precisionIn, int scaleIn) {
		// Clamps in this order: precision into 1..max, scale into 0..maxScale, then scale down to
		// precision. With a maximum of 38, (50, -2) gives "decimal(38, 0)" and (5, 10) gives
		// "decimal(5, 5)".
		if (precisionIn < 1) {
			precisionIn = 1;
		}
		if (precisionIn > getMaxPrecision()) {
			precisionIn = getMaxPrecision();
		}
		if (scaleIn < 0) {
			scaleIn = 0;
		}
		if (scaleIn > getMaxScale()) {
			scaleIn = getMaxScale();
		}
		if (scaleIn > precisionIn) {
			scaleIn = precisionIn;
		}
		return "decimal(" + precisionIn + ", " + scaleIn + ")";
	}

	/**
	 * Get the maximum precision for this Dialect.
	 * @return The maximum precision.
	 */
	protected abstract int getMaxPrecision();

	/**
	 * Get the maximum scale for this Dialect.
	 * @return The maximum scale.
	 */
	protected int getMaxScale() {
		// By default the scale may go as high as the precision. A dialect with a lower scale limit
		// overrides this.
		return getMaxPrecision();
	}

	/**
	 * Get the datatype used for a identity column, ie. auto-incremented. All Dialect's must implement this method.
	 * @return The string name of the datatype.
	 */
	public abstract String getIdentityType();

	/**
	 * Get the datatype used for a sequence column. All Dialect's must implement this method.
	 * @return The string name of the datatype.
	 */
	public abstract String getSequenceType();

	/**
	 * Get the string value used to describe a given datatype (JDBC standard).
	 * @param dbType The integer (JDBC standard) describing the datatype being queried.
	 * @return The string value of that datatype for this dialect.
	 */
	public abstract String getTypeName(int dbType);

	/**
	 * Identifies whether this Dialect stores proper cased identifiers as input.
	 * @return Whether this Dialect stores proper cased identifiers as input.
	 */
	public abstract boolean storesMixedCase();

	/**
	 * Identifies whether this Dialect supports 2-part naming, for schemas.
	 * @return Whether this Dialect supports 2-part naming, for schemas.
	 */
	public abstract boolean supportsSchemas();

	/**
	 * Identifies whether this Dialect supports 3-part naming, for catalogs or servers.
	 * @return Whether this Dialect supports 3-part naming, for catalogs or servers.
	 */
	public abstract boolean supportsCatalogs();

	/**
	 * Identifies whether this Dialect supports ACID transactions for commands.
	 * @return Whether this Dialect supports ACID transactions for commands.
	 */
	public boolean supportsTransactions() {
		return true;
	}

	/**
	 * Identifies whether this Dialect supports batch inserts.
	 * @return True, if bulk-loading is supported. False, if not.
	 */
	public boolean supportsBatching() {
		return true;
	}

	/**
	 * Identifies whether this Dialect supports native sequences.
	 * @return True, if the Dialect supports sequences, false if it doesn't.
	 */
	public boolean supportsSequences() {
		return true;
	}

	/**
	 * Retrieve the full name of a table from its components, based on the support for schemas and catalogs.
	 * @param catalog The catalog/database of the table.
	 * @param table The table's name.
	 * @return The full name or table name, only, depending upon support.
	 * @throws Exception Thrown if any database interaction fails.
	 */
	public abstract String formatTableName(String catalog, String table) throws Exception;

	/**
	 * Identifies whether this Dialect stores upper cased identifiers as input.
	 * @return Whether this Dialect stores upper cased identifiers as input.
	 */
	public boolean storesUpperCaseIdentifiers() {
		return false;
	}

	/**
	 * Identifies whether this Dialect stores lower cased identifiers as input.
	 * @return Whether this Dialect stores lower cased identifiers as input.
	 */
	public boolean storesLowerCaseIdentifiers() {
		return false;
	}

	/**
	 * Get the syntax to use for the Dialect, creating the default one on first use.
	 * @return Returns an appropriate SQL syntax handler for this Dialect.
	 */
	public SqlDialect getSyntax() {
		if (syntax == null) {
			// Built once from the overridable getters and then cached. Later changes in what those
			// getters return are not seen unless setSyntax replaces it.
			syntax = new SqlDialect(getQuoteFormat(), getParameterPrefix(), storesMixedCase(), supportsSchemas(), supportsCatalogs(), storesUpperCaseIdentifiers(),
					storesLowerCaseIdentifiers());
		}
		return syntax;
	}

	/**
	 * Set the syntax to use for the Dialect, if the default isn't sufficient
	 * @param syntaxIn The SqlDialect to use
	 */
	public void setSyntax(SqlDialect syntaxIn) {
		// Passing null brings back the default, which is rebuilt on the next getSyntax call.
		syntax = syntaxIn;
	}

	/**
	 * Get the parameter prefix for this Dialect. Defaults to '@'.
	 * @return The prefix used for variables by this Dialect.
	 */
	public String getParameterPrefix() {
		return "@";
	}

	/**
	 * Enables a connection to be made using this Dialect
	 * @param enabledIn True, if the dialect should be enabled. Otherwise, false.
	 */
	public void setEnabled(boolean enabledIn) {
		enabled = enabledIn;
	}

	/**
	 * Identifies whether this Dialect will be enabled for connections or not.
	 * @return Returns whether this Dialect will be enabled for connections or not.
	 */
	public boolean isEnabled() {
		return enabled;
	}

    /**
     * Retrieves the primary keys for a table, if supported.
     * @param connection The live connection to use for querying the table for its keys.
     * @param tableName The table to retrieve keys from.
     * @return A list of primary keys for the table, if supported.
     * @throws SQLException Thrown if any database interaction fails.
     */
	public String[] getPrimaryKeys(Connection connection, String tableName) throws SQLException {
		// The name is folded to the case the database stores identifiers in, so the metadata
		// lookup matches. Upper case wins if a dialect reports both. A null tableName throws here
		// only when folding applies.
		if (storesUpperCaseIdentifiers()) {
			tableName = tableName.toUpperCase();
		} else if (storesLowerCaseIdentifiers()) {
			tableName = tableName.toLowerCase();
		}
		List<String> keys = new ArrayList<String>();
		// A null catalog and schema mean the lookup is not narrowed by either. try-with-resources
		// closes the result set even when reading fails.
		try (ResultSet rs = connection.getMetaData().getPrimaryKeys(null, null, tableName)) {
			// Load all key names onto a list.
			while (rs.next()) {
				keys.add(rs.getString(COLUMN_NAME_KEY));
			}
		}
		// Returns an empty array, not null, when no key columns are found.
		return keys.toArray(new String[]{});
	}

	/**
	 * Creates a copy of a dialect.
	 * @return A copy of the called dialect.
	 */
	protected abstract Dialect createCopy();

	/**
	 * Get the dialect to be used when connecting with a given driver.
	 * @param driver The <code>Class.getName()</code> value of the driver being used.
	 * @return A copy of the dialect associated with the specified driver, or null if none is registered.
	 * @throws SQLException Thrown if any database interaction fails.
	 */
	public static Dialect forDriver(String driver) throws SQLException {
		// The lookup ignores case, matching the upper-cased keys. A null driver throws
		// NullPointerException.
		Dialect dialect = dialectsByDriver.get(driver.toUpperCase());

		if (dialect != null) {
			// A copy is returned so that the registered prototype stays unchanged.
			dialect = dialect.createCopy();
		}

		return dialect;
	}

    /**
     * Get the dialect to be used when connecting to a given data store based on type.
     * @param type The type of database.
     * @return A new dialect for the type, or a generic dialect for any other type.
     */
    public static Dialect forType(DatabaseType type) {
	    Dialect dialect;
        // Unlike forDriver, this always returns a new instance and never null. Types without a
        // case get GenericDialect, and a null type throws NullPointerException.
        switch(type) {
            case Derby:
                dialect = new DerbyDialect();
                break;
            case MySQL:
                dialect = new MySqlDialect();
                break;
            case Oracle:
                dialect = new OracleDialect();
                break;
            case PostgreSQL:
                dialect = new PostgreSqlDialect();
                break;
            case SQLServer:
                dialect = new SqlServerDialect();
                break;
            default:
                dialect = new GenericDialect();
        }
	    return dialect;
    }

    /**
     * Creates a SQL string representing the command that is ready to be executed by the Dialect.
     * @param command The Command to render to SQL.
     * @return The resulting SQL of the command based on this Dialect.
     * @throws Exception Thrown if any database interaction fails.
     */
	public String render(Command command) throws Exception {
		return command.toSql(this.getSyntax());
    }
}
