package SylaVik;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * A cache or temp database reached through its JDBC driver (the dialect is picked by the driver's class): statements
 * on it, its tables, and the loading of a result's rows into a table (prepareTable, insertRow/upsertRow/mergeRow,
 * endUpdate). A table is created from the key's schema rows when it has them, else from the first row written to it.
 */
public class ResultSetSource {
	public InternalConnection owner;
	/** Keep the connection open between statements; when false, release() closes it. */
	public boolean reuseConnection = true;
	/** Part of a cache transaction: its updates wait for the transaction's commit or rollback. */
	public boolean inTransaction;

	private final String url;
	private final Dialect dialect;
	private CacheDatabase database;

	// The table being loaded, from prepareTable to endUpdate; tableColumns is null until the table exists.
	private String table;
	private KeyDescriptor key;
	private boolean uniqueKeys;
	private boolean appendOnly;
	private boolean updating;
	private List<String> tableColumns;
	private int lastAffected;

	public ResultSetSource(String driverClass, String jdbcUrl) throws SQLException {
		this.url = jdbcUrl;
		Dialect registered = Dialect.forDriver(driverClass);
		// A driver class with no registered dialect gets a GenericDialect for that class.
		this.dialect = registered != null ? registered : new GenericDialect(driverClass);
	}

	public void open() throws SQLException {
		if (database == null) {
			// Connects lazily and only once, so repeated calls reuse the open database.
			database = new CacheDatabase(dialect.connect(url), dialect);
		}
	}

	public void close() throws SQLException {
		if (database != null) {
			try {
				database.close();
			} finally {
				// Cleared in finally, so even after a failing close the next open connects again.
				database = null;
			}
		}
	}

	/** A statement or result is done with the database: the connection stays open if reused or in a transaction. */
	public void release() throws SQLException {
		// A cache transaction keeps the connection until its commit or rollback, even when reuse
		// is off.
		if (!reuseConnection && !inTransaction) {
			close();
		}
	}

	public CacheDatabase getDatabase() throws SQLException {
		open();
		return database;
	}

	public CacheInfo getCacheInfo() {
		return new CacheInfo(owner == null ? null : owner.getProperty("CacheOptions"));
	}

	/** The command in this database's SQL. */
	public String translate(Command command) throws Exception {
		return dialect.render(command);
	}

	/** Runs a query; mode 8 reads one row. The statement closes with the result. */
	public ResultSet executeQuery(String sql, int mode, List<QueryParameter> params) throws SQLException {
		PreparedStatement statement = prepare(sql, params);
		// mode holds bit flags, and only bit 8 is read here.
		if ((mode & 8) != 0) {
			statement.setMaxRows(1);
		}
		// The statement closes when its result set does, so the caller must close the result.
		statement.closeOnCompletion();
		return statement.executeQuery();
	}

	public int executeUpdate(String sql, List<QueryParameter> params) throws SQLException {
		try (PreparedStatement statement = prepare(sql, params)) {
			return statement.executeUpdate();
		}
	}

	/** Runs a statement as given: its rows, or null when it has none. */
	public ResultSet executeDirect(String sql, int mode, List<QueryParameter> params) throws SQLException {
		PreparedStatement statement = prepare(sql, params);
		// When there is no result set the statement is closed at once and its update count is not
		// returned.
		if (statement.execute()) {
			statement.closeOnCompletion();
			return statement.getResultSet();
		}
		statement.close();
		return null;
	}

	private PreparedStatement prepare(String sql, List<QueryParameter> params) throws SQLException {
		List<Object> values = new ArrayList<Object>();
		PreparedStatement statement = getDatabase().getConnection().prepareStatement(bindParameters(sql, params, values));
		for (int i = 0; i < values.size(); i++) {
			statement.setObject(i + 1, values.get(i));
		}
		return statement;
	}

	/** Turns each '?' and each named parameter (@name, or the dialect's prefix) outside quotes into a JDBC '?'. */
	private String bindParameters(String sql, List<QueryParameter> params, List<Object> values) {
		StringBuilder out = new StringBuilder();
		// Only the prefix's first character counts, e.g. ':' for Oracle. '@' is always accepted as
		// well.
		char prefix = dialect.getParameterPrefix().charAt(0);
		char quote = 0;
		int position = 0;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			int end = i + 1;
			// A name runs over letters, digits and '_', e.g. "@id_2," yields "id_2".
			while ((c == '@' || c == prefix) && end < sql.length() && (Character.isLetterOrDigit(sql.charAt(end)) || sql.charAt(end) == '_')) {
				end++;
			}
			// Nothing inside quotes is bound. A quote ends at the same character, and '[' ends at
			// ']'.
			if (quote != 0) {
				quote = (c == quote) ? 0 : quote;
			} else if (c == '\'' || c == '"' || c == '`' || c == '[') {
				quote = (c == '[') ? ']' : c;
			} else if (c == '?' || end > i + 1) {
				// Every '?' outside quotes advances the count, bound or not, and is looked up by
				// its 1-based number as a name. Example: "a = ? AND b = @b" with parameters "1"
				// and "@b" becomes "a = ? AND b = ?". Unmatched marks are copied as they are.
				QueryParameter param = findParameter(params, c == '?' ? String.valueOf(++position) : sql.substring(i + 1, end));
				if (param != null) {
					values.add(param.value);
					out.append('?');
					// This skips the rest of the name. For a '?', end is i + 1, so nothing is
					// skipped.
					i = end - 1;
					continue;
				}
			}
			out.append(c);
		}
		return out.toString();
	}

	private static QueryParameter findParameter(List<QueryParameter> params, String name) {
		for (QueryParameter param : params == null ? new ArrayList<QueryParameter>() : params) {
			// Names match ignoring case, with or without a leading '@'.
			if (param.name.equalsIgnoreCase(name) || param.name.equalsIgnoreCase("@" + name)) {
				return param;
			}
		}
		return null;
	}

	private String quote(String name) {
		return dialect.getSyntax().quoteIdentifier(name);
	}

	/** The table's columns, or null when it does not exist. */
	private List<String> readColumns(String name) throws SQLException {
		if (!tableExists(name)) {
			return null;
		}
		List<String> columns = new ArrayList<String>();
		try (ResultSet rs = getDatabase().getConnection().getMetaData().getColumns(null, null, storedName(name), null)) {
			while (rs.next()) {
				columns.add(rs.getString("COLUMN_NAME"));
			}
		}
		return columns;
	}

	private String storedName(String name) {
		// Oracle looks for upper-case names and PostgreSQL for lower-case. Other dialects use the
		// name as given.
		return dialect.storesUpperCaseIdentifiers() ? name.toUpperCase() : dialect.storesLowerCaseIdentifiers() ? name.toLowerCase() : name;
	}

	public boolean tableExists(String name) throws SQLException {
		DatabaseMetaData metaData = getDatabase().getConnection().getMetaData();
		try (ResultSet rs = metaData.getTables(null, null, storedName(name), new String[] { "TABLE" })) {
			while (rs.next()) {
				// getTables takes a pattern, so each name it returns is checked against the exact
				// name, ignoring case.
				if (rs.getString("TABLE_NAME").equalsIgnoreCase(name)) {
					return true;
				}
			}
		}
		return false;
	}

	public void dropTable(String name) throws SQLException {
		if (tableExists(name)) {
			executeUpdate("DROP TABLE " + quote(name), null);
		}
		// Forgotten even when there was no table to drop.
		invalidate(name);
	}

	public void renameTable(String name, String newName) throws SQLException {
		// Derby and MySQL use RENAME TABLE, and other databases use ALTER TABLE ... RENAME TO.
		boolean renameStatement = dialect instanceof DerbyDialect || dialect instanceof MySqlDialect;
		executeUpdate(renameStatement ? "RENAME TABLE " + quote(name) + " TO " + quote(newName)
				: "ALTER TABLE " + quote(name) + " RENAME TO " + quote(newName), null);
		// Only the old name is forgotten, and the new name is read again when it is next loaded.
		invalidate(name);
	}

	/** Forgets what is known of a table's columns (it was dropped or changed). */
	public void invalidate(String name) {
		if (table != null && table.equalsIgnoreCase(name)) {
			tableColumns = null;
		}
	}

	/** Empties the table being loaded. */
	public void truncate() throws SQLException {
		// Does nothing until the table exists. DELETE rather than TRUNCATE keeps the emptying
		// inside the load's transaction.
		if (table != null && tableColumns != null) {
			executeUpdate("DELETE FROM " + quote(table), null);
		}
	}

	/** Starts loading rows into a table; outside a cache transaction the rows are committed together by endUpdate. */
	public void prepareTable(String name, KeyDescriptor key, boolean unique, boolean appendOnly, InternalConnection sync) throws SQLException {
		open();
		this.table = name;
		this.key = key;
		this.uniqueKeys = unique;
		this.appendOnly = appendOnly;
		// Must run before the check below. When no table exists and there is no schema, the first
		// insertRow creates the table from its row.
		this.tableColumns = readColumns(name);
		if (tableColumns == null && key != null && !key.schema.isEmpty()) {
			createTableFromSchema(key.schema);
		}
		if (sync != null) {
			sync.log("Caching table [" + name + "].", 2);
		}
		// A second prepareTable before endUpdate leaves the open load as it is. Inside a cache
		// transaction, auto-commit is left to that transaction.
		if (!inTransaction && !updating) {
			database.setAutoCommit(false);
			updating = true;
		}
	}

	/** Creates the table from the columns of a row written to it. */
	private void createTable(DataRow row) throws SQLException {
		ResultSetMetaData metaData = row.getMetaData();
		List<String[]> columns = new ArrayList<String[]>();
		for (int i = 1; i <= metaData.getColumnCount(); i++) {
			// Each column is its label, type, precision and scale as text, the form that
			// createTable(List) reads.
			columns.add(new String[] { metaData.getColumnLabel(i), "" + metaData.getColumnType(i), "" + metaData.getPrecision(i), "" + metaData.getScale(i) });
		}
		createTable(columns);
	}

	/** Creates the table from the columns of its schema rows (COLUMN_NAME, DATA_TYPE, NumericPrecision, NumericScale). */
	private void createTableFromSchema(List<ResultRow> schema) throws SQLException {
		List<String[]> columns = new ArrayList<String[]>();
		for (ResultRow column : schema) {
			columns.add(new String[] { column.getValue("COLUMN_NAME"), column.getValue("DATA_TYPE"), column.getValue("NumericPrecision"), column.getValue("NumericScale") });
		}
		createTable(columns);
	}

	private static int parse(String number, int defaultValue) {
		try {
			// Null or non-numeric text gives the default, e.g. parse(null, 12) is 12.
			return Integer.parseInt(number.trim());
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	/** Each column is its name, JDBC type, precision and scale. */
	private void createTable(List<String[]> columns) throws SQLException {
		StringBuilder sql = new StringBuilder("CREATE TABLE ").append(quote(table)).append(" (");
		List<String> names = new ArrayList<String>();
		for (String[] column : columns) {
			int type = parse(column[1], Types.VARCHAR);
			// Missing precision or scale on DECIMAL or NUMERIC defaults to 38 and 6.
			String typeName = (type == Types.DECIMAL || type == Types.NUMERIC) ? dialect.decimalType(parse(column[2], 38), parse(column[3], 6))
					: dialect.getTypeName(type);
			// A column is made the primary key only when keys are unique and the column is one of
			// the key's.
			boolean isKey = uniqueKeys && isKey(column[0]);
			sql.append(names.isEmpty() ? "" : ", ").append(quote(column[0])).append(' ').append(typeName).append(isKey ? " NOT NULL PRIMARY KEY" : "");
			names.add(column[0]);
		}
		executeUpdate(sql.append(")").toString(), null);
		// Set only after CREATE succeeds, so after a failure the next row tries to create the
		// table again.
		tableColumns = names;
	}

	private boolean isKey(String column) {
		for (String name : key == null ? new ArrayList<String>() : key.getKeys()) {
			if (name.equalsIgnoreCase(column)) {
				return true;
			}
		}
		return false;
	}

	/** A row's value as its column's type (dates and times as such, whatever their text form), then the dialect's. */
	private Object value(DataRow row, int column) throws SQLException {
		int type = schemaType(row.getMetaData().getColumnLabel(column), row.getMetaData().getColumnType(column));
		// An empty string in a column that is not text is stored as NULL.
		if (type != Types.VARCHAR && "".equals(row.getObject(column))) {
			return null;
		}
		// Dates and times are read through their own getters, whatever their text form.
		Object value = type == Types.TIMESTAMP ? row.getTimestamp(column) : type == Types.DATE ? row.getDate(column)
				: type == Types.TIME ? row.getTime(column) : row.getObject(column);
		return dialect.convertValue(value, type);
	}

	/** The column's type in the key's schema (the table's), else the row's. */
	private int schemaType(String name, int rowType) {
		// The schema's type wins over the row's. An unreadable DATA_TYPE falls back to the row's
		// type.
		for (ResultRow column : key == null ? new ArrayList<ResultRow>() : key.schema) {
			if (name.equalsIgnoreCase(column.getValue("COLUMN_NAME"))) {
				return parse(column.getValue("DATA_TYPE"), rowType);
			}
		}
		return rowType;
	}

	public void insertRow(DataRow row) throws SQLException {
		if (tableColumns == null) {
			createTable(row);
		}
		ResultSetMetaData metaData = row.getMetaData();
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		for (int i = 1; i <= metaData.getColumnCount(); i++) {
			// The row's own labels name the columns, so each must exist in the table, whatever
			// tableColumns lists.
			names.append(i > 1 ? ", " : "").append(quote(metaData.getColumnLabel(i)));
			marks.append(i > 1 ? ", ?" : "?");
		}
		try (PreparedStatement statement = database.getConnection()
				.prepareStatement("INSERT INTO " + quote(table) + " (" + names + ") VALUES (" + marks + ")")) {
			for (int i = 1; i <= metaData.getColumnCount(); i++) {
				statement.setObject(i, value(row, i));
			}
			lastAffected = statement.executeUpdate();
		}
	}

	/** Updates the row with the same key, or inserts it when there is none (always inserts when append-only). */
	public void upsertRow(DataRow row) throws SQLException {
		// A table created by this load, or an append-only one, is only inserted into.
		if (tableColumns == null || appendOnly) {
			insertRow(row);
			return;
		}
		ResultSetMetaData metaData = row.getMetaData();
		StringBuilder sets = new StringBuilder();
		StringBuilder where = new StringBuilder();
		List<Object> values = new ArrayList<Object>();
		List<Object> keyValues = new ArrayList<Object>();
		for (int i = 1; i <= metaData.getColumnCount(); i++) {
			String name = quote(metaData.getColumnLabel(i));
			if (isKey(metaData.getColumnLabel(i))) {
				where.append(where.length() > 0 ? " AND " : "").append(name).append(" = ?");
				keyValues.add(value(row, i));
			} else {
				sets.append(sets.length() > 0 ? ", " : "").append(name).append(" = ?");
				values.add(value(row, i));
			}
		}
		lastAffected = 0;
		// The update runs only when the row has both key and other columns. Otherwise the row is
		// always inserted.
		if (where.length() > 0 && sets.length() > 0) {
			// Key values go after the SET values to match the order of the marks in SET ... WHERE.
			values.addAll(keyValues);
			try (PreparedStatement statement = database.getConnection()
					.prepareStatement("UPDATE " + quote(table) + " SET " + sets + " WHERE " + where)) {
				for (int i = 0; i < values.size(); i++) {
					statement.setObject(i + 1, values.get(i));
				}
				lastAffected = statement.executeUpdate();
			}
		}
		// When no row was updated the row is inserted, so a missing key adds a new row.
		if (lastAffected == 0) {
			insertRow(row);
		}
	}

	/** A row of a compound (UNION) query, merged like upsertRow. */
	public void mergeRow(DataRow row) throws SQLException {
		upsertRow(row);
	}

	/** Rows changed by the last insertRow, upsertRow or mergeRow. */
	public int getLastAffectedCount() {
		return lastAffected;
	}

	/** Ends the load: commits or rolls back its rows (unless in a cache transaction) and releases the connection. */
	public void endUpdate(boolean commit) throws SQLException {
		// Without a load started here this only clears the state and releases.
		if (updating && database != null) {
			// Cleared before the commit, so a failing commit is not tried again. Auto-commit comes
			// back even on failure.
			updating = false;
			try {
				if (commit) {
					database.commit();
				} else {
					database.rollback();
				}
			} finally {
				database.setAutoCommit(true);
			}
		}
		// The table and key are cleared even inside a cache transaction. tableColumns is kept
		// until the next prepareTable.
		table = null;
		key = null;
		release();
	}
}
