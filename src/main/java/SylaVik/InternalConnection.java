package SylaVik;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The driver's internal connection: its properties (names in any case), its log and its state.
 * JdbcFactory names it JDBCSupport.
 */
public class InternalConnection implements DescriptionOptions {
	private final Properties properties = new Properties();
	private boolean open;

	/** Licence state, set by SalesforceConnection's key check. */
	public int evaluationLimit;
	public boolean keyCheckPending = true;

	/** Handed to every result set this connection makes. */
	public Properties resultProperties = properties;

	public InternalConnection(Properties info) {
		for (Map.Entry<Object, Object> e : info.entrySet()) {
			// Keys are stored lower-cased so getProperty finds them in any case; two keys
			// differing only in case keep one value.
			properties.setProperty(e.getKey().toString().toLowerCase(), String.valueOf(e.getValue()));
		}
	}

	public String getProperty(String name) {
		return properties.getProperty(name.toLowerCase());
	}

	public boolean getBooleanProperty(String name, boolean defaultValue) {
		String value = getProperty(name);
		// A blank value takes the default; anything but "true" in any case is false, e.g. "yes" is
		// false.
		return value == null || value.trim().length() == 0 ? defaultValue : "true".equalsIgnoreCase(value.trim());
	}

	/** Writes to the Logfile when level is at most Verbosity (default 1). */
	public void log(String message, int level) {
		String logfile = getProperty("logfile");
		// Without a Logfile nothing is queued and no writer thread starts.
		if (logfile == null || logfile.length() == 0 || level > verbosity()) {
			return;
		}
		// Lines are queued under the logLines lock; notifyAll wakes the writer to take them.
		synchronized (logLines) {
			logLines.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()) + " [" + level + "] " + message);
			logLines.notifyAll();
			// The writer starts on the first line and again after flushLog stopped it.
			if (logWriter == null || logWriter.isStopped()) {
				logWriter = new LogFileWriter(logfile, 0, logLines);
				logThread = new Thread(logWriter, "Logfile");
				// A daemon thread does not keep the JVM alive; flushLog is what waits for the
				// lines to be written.
				logThread.setDaemon(true);
				logThread.start();
			}
		}
	}

	private int verbosity() {
		try {
			// A missing or non-numeric Verbosity gives 1; both failures are RuntimeExceptions.
			return Integer.parseInt(getProperty("verbosity").trim());
		} catch (RuntimeException e) {
			return 1;
		}
	}

	public boolean isOpen() {
		return open;
	}

	/** The settings the engine reads from SalesforceSettings.PROPERTIES: the working connection's own, or none. */
	private static final String[] ENGINE_SETTINGS = { "AllowUpdateWithoutKey", "AllowNonKeyColumnInWhereClause", "flexibleschema",
			"UseInternalName", "ParseSql", "TableNameDelimiter", "CanProcessQuery", "ResultsIncludeSchema", "MaxPrimaryKeyColumnSize" };

	/** Puts this connection's settings where the engine reads them; done when it connects and when a statement or metadata call starts on it. */
	public void useSettings() {
		// A missing setting is written as "", so a value left in the shared PROPERTIES by another
		// connection does not carry over.
		for (String name : ENGINE_SETTINGS)
			SalesforceSettings.PROPERTIES.setValue(name, properties.getProperty(name.toLowerCase(), ""));
	}

	public void connect() throws Exception {
		// Settings are in place before SYS_CONNECT.RSD runs; if the script throws, the connection
		// stays closed and no cache is made.
		useSettings();
		runScript("SYS_CONNECT.RSD");
		open = true;
		cache = isCacheConfigured() ? createCacheSource() : null;
		// AutoCache: a cached table answers SELECTs of its table for ten minutes.
		queryEngine = isAutoCacheEnabled() ? new QueryEngine(cache, 600) : null;
		log("Connected.", 1);
	}

	public void disconnect() throws Exception {
		// Closed before the script runs, so a second call does nothing even when
		// SYS_DISCONNECT.RSD fails.
		if (open) {
			open = false;
			try {
				runScript("SYS_DISCONNECT.RSD");
			} finally {
				// In finally, so the caches close and the log flushes even when the script throws.
				for (ResultSetSource source : new ResultSetSource[] { cache, tempCache }) {
					if (source != null) {
						source.close();
					}
				}
				log("Disconnected.", 1);
				flushLog();
			}
		}
	}

	/* ----- the scripts of the connection ----- */

	private final Vector logLines = new Vector();
	private LogFileWriter logWriter;
	private Thread logThread;
	private LanguageService language;
	private final Hashtable<String, Script> scripts = new Hashtable<String, Script>();
	private static final String[] METHODS = { "GET", "POST", "MERGE", "DELETE", "GETDELETED" };

	/** Writes out the lines logged so far. */
	void flushLog() {
		Thread t;
		synchronized (logLines) {
			// Nothing was ever logged, so there is no writer to stop.
			if (logWriter == null) return;
			// Stopped and woken under the lock so the writer sees the stop when it wakes and
			// drains what is queued.
			logWriter.stop();
			logLines.notifyAll();
			t = logThread;
		}
		try {
			// Joined outside the lock so the writer can take it; waits at most 2 seconds.
			t.join(2000);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that join cleared.
			Thread.currentThread().interrupt();
		}
	}

	/** The items the operations read: "_connection" holds the connection's properties. */
	public synchronized LanguageService getLanguageService() {
		// Built once per connection; _connection holds the properties as they are then, under
		// lower-cased names.
		if (language == null) {
			language = new LanguageService();
			JsonRecord c = language.getRecord("_connection");
			for (String name : properties.stringPropertyNames())
				c.setValue(name, properties.getProperty(name));
			// The id comes from this object's identity hash, e.g. "conn1b6d3586".
			String id = "conn" + Integer.toHexString(System.identityHashCode(this));
			c.setValue("_userconnection", id);
			c.setValue("connectionid", id);
		}
		return language;
	}

	public ScriptCatalog getCatalog() throws RsbException {
		return ScriptCatalog.getDefault();
	}

	public ScriptCatalog getResourceProvider() throws RsbException {
		return getCatalog();
	}

	public String getLocation() {
		return getProperty("location");
	}

	/** The script of a resource: a file (in Location, or a path), else the catalog's script of the name. */
	public Script getScript(String name, boolean useCache) throws RsbException {
		// Keyed by the lower-cased name; with useCache false the script is parsed again and
		// replaces the cached one.
		Script script = useCache ? scripts.get(name.toLowerCase()) : null;
		if (script != null) return script;
		File file = new File(name);
		// Relative names resolve against Location; absolute paths are used as they are.
		if (!file.isAbsolute() && getLocation() != null) file = new File(getLocation(), name);
		// A file's script takes its own folder as base; a catalog script is looked up by file name
		// only and takes Location.
		if (file.isFile()) script = Script.parse(AttributeUtil.readText(null, file.getPath()), file.getAbsoluteFile().getParent());
		else {
			String text = getCatalog().getScript(file.getName());
			if (text == null) throw new RsbException("rsb:script", "The resource " + name + " does not exist.");
			script = Script.parse(text, getLocation());
		}
		scripts.put(name.toLowerCase(), script);
		return script;
	}

	/** The rsb:info of a script as rows; the first holds info:methods. */
	public List<ResultRow> readScriptInfo(String name, boolean useCache) throws RsbException {
		return new ArrayList<ResultRow>(getScript(name, useCache).getInfo());
	}

	public List<ResultRow> getScriptInfo(String name, boolean useCache) throws RsbException {
		return readScriptInfo(name, useCache);
	}

	/**
	 * The script of a table: its own (a .rsd of Location or of the catalog; a stored procedure's .rsb), else SYS_DATA.RSD with
	 * addIsDeleted[0] set, the caller then giving the table as the Table input.
	 */
	public String resolveResourceName(String table, boolean isSchema, Boolean[] addIsDeleted) throws RsbException {
		String name = table + ".rsd";
		// A .rsd wins over a .rsb; with neither, e.g. Account, the result is sys_data.rsd with
		// addIsDeleted[0] true.
		boolean own = (getLocation() != null && new File(getLocation(), name).isFile()) || getCatalog().hasScript(name);
		if (!own && ((getLocation() != null && new File(getLocation(), table + ".rsb").isFile()) || getCatalog().hasScript(table + ".rsb"))) {
			name = table + ".rsb"; // a stored procedure's script
			own = true;
		}
		if (addIsDeleted != null && addIsDeleted.length > 0) addIsDeleted[0] = !own;
		return own ? name : "sys_data.rsd";
	}

	/** A context of this connection for a script or an operation, with the query as _input and _query. */
	public ExecutionContext createContext(Hashtable query, int method) {
		ExecutionContext context = new ExecutionContext(getLanguageService());
		context.setService("connection", this);
		context.location = getLocation();
		// method must be 0 to 4.
		context.method = METHODS[method];
		JsonRecord q = new JsonRecord("_query");
		// A null query gives an empty _query; values are stored as their String.valueOf.
		for (Object key : query == null ? new ArrayList() : query.keySet())
			q.setValue(key.toString(), String.valueOf(query.get(key)));
		// _query is replaced on the shared language service, so every later context of this
		// connection sees it.
		getLanguageService().setRecord("_query", q);
		context.setInputItem(ExecutionContext.toItem("_input", q));
		return context;
	}

	/**
	 * Runs a resource's script (method 0 GET, 1 POST, 2 MERGE, 3 DELETE, 4 GETDELETED) with the query as
	 * _input and _query, and returns the rows it pushes.
	 */
	public Vector execute(String resource, Hashtable query, int method, CallType callType) throws RsbException {
		ExecutionContext context = createContext(query, method);
		// Runs after createContext so the provider's item takes the _query just set.
		applyProvider(resource, query, callType);
		log("Executing " + resource + " (" + METHODS[method] + ") " + (query == null ? "" : query.toString()), 2);
		getScript(resource, true).execute(context);
		Vector rows = new Vector();
		for (Item item : context.getResults())
			rows.add(ExecutionContext.toRecord(item));
		log("Rows returned: " + rows.size(), 2);
		return rows;
	}

	/** Runs an operation with the query as its inputs and returns its rows. */
	public Vector executeOperation(OperationInfo op, Hashtable query, int method, CallType callType) throws RsbException {
		ExecutionContext context = createContext(query, method);
		return new Vector(Arrays.asList(context.execute(op, ExecutionContext.toRecord(context.getItem("_input")))));
	}

	/** Runs a script of the connection, e.g. SYS_CONNECT.RSD (the test connection) or SYS_DISCONNECT.RSD. */
	public void runScript(String name) throws RsbException {
		log("Running " + name, 2);
		// Runs with no query, so applyProvider leaves _query as createContext set it.
		execute(name, null, 0, CallType.CALL_TABLE_DATA);
	}

	// The cache (CacheDriver + CacheConnection, or a SQLite file at CacheLocation) and the temp databases.
	public static final Hashtable<String, Object> metadataEntries = new Hashtable<String, Object>();
	public ResultSetSource cache;
	public ResultSetSource tempDb;
	public ResultSetSource tempCache;
	public ResultSetSource metadataDb;
	public ResultSetSource activeCache;
	public MetadataCache metadataCache = new MetadataCache();
	private final Hashtable<String, Long> cacheUpdates = new Hashtable<String, Long>();

	private boolean isCacheConfigured() {
		// AutoCache alone is enough to make a cache.
		return getProperty("CacheConnection") != null || getProperty("CacheLocation") != null || isAutoCacheEnabled();
	}

	public boolean isAutoCacheEnabled() {
		return getBooleanProperty("AutoCache", false);
	}

	public String getCacheDriver() {
		String driver = getProperty("CacheDriver");
		return driver == null || driver.length() == 0 ? "org.sqlite.JDBC" : driver;
	}

	public String getCacheUrl() {
		String url = getProperty("CacheConnection");
		String location = getProperty("CacheLocation");
		// CacheConnection wins over CacheLocation.
		if (url != null && url.length() > 0) {
			return url;
		}
		// With neither set, SQLite in salesforce-cache.db of java.io.tmpdir.
		return "jdbc:sqlite:" + (location == null || location.length() == 0 ? new File(System.getProperty("java.io.tmpdir"), "salesforce-cache.db").getPath() : location);
	}

	public String getTempDbPath() {
		return getProperty("TempDbPath");
	}

	public ResultSetSource createCacheSource() throws java.sql.SQLException {
		ResultSetSource source = new ResultSetSource(getCacheDriver(), getCacheUrl());
		source.owner = this;
		return source;
	}

	/** The database of the #Temp tables: SQLite in memory, for the life of the connection. */
	public ResultSetSource createTempCache() throws java.sql.SQLException {
		// Each call makes a new in-memory database and replaces tempCache.
		tempCache = new ResultSetSource("org.sqlite.JDBC", "jdbc:sqlite::memory:");
		tempCache.owner = this;
		return tempCache;
	}

	public void beginCacheUpdate(String tableName, KeyDescriptor key, boolean truncate) {
		// The start time is keyed by lower-cased name; endCacheUpdate removes it to log the
		// elapsed time.
		cacheUpdates.put(tableName.toLowerCase(), Long.valueOf(System.currentTimeMillis()));
		log("Cache update of [" + tableName + "] started" + (truncate ? " (truncate)." : "."), 2);
	}

	public void endCacheUpdate(String tableName, boolean success) {
		Long started = cacheUpdates.remove(tableName.toLowerCase());
		// Only a committed update makes the query engine answer from the table.
		if (success && queryEngine != null) {
			queryEngine.addTable(tableName);
		}
		log("Cache update of [" + tableName + "] " + (success ? "committed" : "failed") + (started == null ? "." : " after " + (System.currentTimeMillis() - started.longValue()) + " ms."), 2);
	}

	/** A cached table was read. */
	public void touchTable(String tableName) {
		log("Read the cached table [" + tableName + "].", 3);
	}

	/* ----- the listings: tables, views and stored procedures; the system tables ----- */

	/** The objects of a kind whose names match the pattern (SQL LIKE, case ignored; null for all), as table rows. */
	public List<ResultRow> listObjects(TableType type, String pattern) throws RsbException {
		return new ArrayList<ResultRow>(listTables(type, pattern, false, true));
	}

	public List<ResultRow> listAllObjects(TableType type) throws RsbException {
		return listObjects(type, null);
	}

	/**
	 * Tables are the objects of SYS_TABLES.RSD (describeGlobal); tables and views are also the .rsd
	 * scripts of the catalog and, withFiles, of Location (a view has only GET); stored procedures are
	 * the .rsb scripts. reload reads the objects of Salesforce again.
	 */
	public List<JsonRecord> listTables(TableType type, String pattern, boolean reload, boolean withFiles) throws RsbException {
		List<String> names = new ArrayList<String>();
		if (type == TableType.ST_TABLE) {
			// SYS_TABLES.RSD runs once; its names are kept for later calls until reload.
			if (reload || objectNames == null) {
				objectNames = new ArrayList<String>();
				for (Object row : execute("sys_tables.rsd", null, 0, CallType.CALL_TABLE_DATA))
					objectNames.add(((ResultRow) row).getValue("tablename"));
			}
			names.addAll(objectNames);
		}
		String ext = type == TableType.ST_STORED_PROCEDURE ? ".rsb" : ".rsd";
		List<String> scripts = new ArrayList<String>(Arrays.asList(getCatalog().getScriptNames()));
		String[] files = withFiles && getLocation() != null ? new File(getLocation()).list() : null;
		if (files != null) scripts.addAll(Arrays.asList(files));
		for (String script : scripts) {
			if (!script.toLowerCase().endsWith(ext) || script.toLowerCase().startsWith(SalesforceSchemaUtils.SYS_PREFIX)) continue;
			List<ResultRow> info = readScriptInfo(script, true);
			// Only methods of exactly "GET" mark a view.
			boolean view = "GET".equals(info.get(0).getValue("info:methods"));
			if (type != TableType.ST_STORED_PROCEDURE && view != (type == TableType.ST_VIEW)) continue;
			// Spaces are removed and the title kept when it equals the file name apart from case,
			// e.g. title "My Account" with myaccount.rsd gives MyAccount.
			String title = String.valueOf(info.get(0).getValue("info:title")).replace(" ", "");
			// Drops the four characters of ".rsd" or ".rsb".
			String name = script.substring(0, script.length() - 4);
			names.add(title != null && title.equalsIgnoreCase(name) ? title : name);
		}
		Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
		List<JsonRecord> rows = new ArrayList<JsonRecord>();
		// The pattern must match the whole name, case ignored.
		for (String name : names)
			if (pattern == null || name.matches("(?i)" + likeToRegex(pattern)))
				rows.add((JsonRecord) SalesforceSchemaUtils.buildTableRow(null, name, type, null));
		return rows;
	}

	private List<String> objectNames;

	/** A SQL LIKE pattern (% any text, _ one character) as a regular expression. */
	static String likeToRegex(String pattern) {
		StringBuilder sb = new StringBuilder();
		// Every other character is quoted, e.g. "Ac%" gives \QA\E\Qc\E.*.
		for (char c : pattern.toCharArray())
			sb.append(c == '%' ? ".*" : c == '_' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
		return sb.toString();
	}

	/** A procedure's rsb:info row, then one row per input (info:name, info:type, info:datatype, info:required, info:desc). */
	public List<ResultRow> getInputParameters(String procedure) throws RsbException {
		// ".rsb" is added unless the name already ends with it.
		List<ResultRow> info = readScriptInfo(procedure.toLowerCase().endsWith(".rsb") ? procedure : procedure + ".rsb", true);
		List<ResultRow> rows = new ArrayList<ResultRow>();
		// The first row is always the rsb:info row; input rows follow it.
		rows.add(info.get(0));
		for (ResultRow row : info) {
			if (!"input".equalsIgnoreCase(row.getValue("type:"))) continue;
			JsonRecord input = new JsonRecord();
			input.setValue("info:name", row.getValue("name"));
			input.setValue("info:type", "input");
			input.setValue("info:datatype", row.getValue("xs:type"));
			input.setValue("info:required", row.getValue("required"));
			// desc wins over description.
			input.setValue("info:desc", row.getValue("desc") != null ? row.getValue("desc") : row.getValue("description"));
			rows.add(input);
		}
		return rows;
	}

	/* ----- the query members: what QueryExecutor and QueryExecutor2 read and set ----- */

	/** What a WHERE over an inner query is evaluated against. */
	public Object evaluationContext;
	public ExecutionPolicy executionPolicy;
	public QueryContext queryContext;
	public QueryTrace queryTrace;
	/** Answers SELECTs of cached tables (set when a cache is in use). */
	public QueryEngine queryEngine;
	/** The next page of the last query run (storeNextPage): "resource", "query" (its inputs with rows@next), "_query". */
	public Hashtable pagingInfo = new Hashtable();
	/** When set, statements are prepared but not sent. */
	public boolean skipExecution;
	private Command registeredQuery;
	private JdbcResultSetBase lastResultSet;
	private int lastRowsAffected = -1;
	private JsonRecord lastQueryItem;
	private JsonRecord pageQueryItem;
	public String lastTableName;
	private final Hashtable<String, List<ResultRow>> lastResults = new Hashtable<String, List<ResultRow>>();

	public String getSchemaLocation() {
		return getLocation();
	}

	public int getConnectionLimit() {
		return StringUtil.parseInt(getProperty("ConnectionLimit"), 0);
	}

	public boolean isMultipleSyncsEnabled() {
		return getBooleanProperty("EnableMultipleSyncs", true);
	}

	/** Offline: queries run on the cache only. */
	public boolean isPassThrough() {
		return getBooleanProperty("Offline", false);
	}

	public boolean isQueryCacheEnabled() {
		return cache != null;
	}

	public boolean isSqlTranslationEnabled() {
		return true;
	}

	/** Queries Salesforce cannot run (other aggregates, HAVING) go to the temp database. */
	public boolean isTempDbEnabled() {
		return true;
	}

	/** The metadata tables are built when first read; nothing is kept to refresh. */
	public void refreshMetadata() {
	}

	/** The query being run; its _query keys come from the provider (see applyProvider). */
	public void registerQuery(Command query) {
		registeredQuery = query;
		log("Query registered: [" + query.getText() + "].", 3);
	}

	public void setResult(JdbcResultSetBase result) {
		lastResultSet = result;
	}

	public void setRowsAffected(int rowsAffected) {
		lastRowsAffected = rowsAffected;
	}

	/** A query starts: the page of the query before it is dropped. */
	public void prepare() {
		pagingInfo = new Hashtable();
	}

	/** The columns of a table (sys_tablecolumns.rsd, i.e. the describe of its object), kept in metadataCache until a CACHE RESET; a script's table has its script's. */
	public List<ResultRow> getColumns(String table) throws Exception {
		String name = SalesforceSchemaUtils.stripTableSuffix(table);
		List<ResultRow> columns = (List<ResultRow>) metadataCache.getValue("columns:" + name, 0);
		// A script table's columns are read from its script each time; only describe columns are
		// kept in metadataCache.
		if (columns == null && isScriptTable(name)) {
			// a script's columns: its attrs, then the inputs a WHERE names (not the paging input)
			columns = getScriptColumns(name);
			for (ResultRow input : getRawColumns(name)) {
				// rows@next is an input for paging, not a column.
				if (!QueryExecutor2.ROWS_NEXT.equalsIgnoreCase(input.getValue("name"))) columns.add(input);
			}
		} else if (columns == null) {
			Hashtable query = new Hashtable();
			query.put("TableName", name);
			columns = RowFactory.toList(execute("sys_tablecolumns.rsd", query, 0, CallType.CALL_TABLE_DATA));
			metadataCache.putValue("columns:" + name, columns);
		}
		return columns;
	}

	/** Whether a table's rows come from its own script (sys_* tables, views, schema files in Location). */
	public boolean isScriptTable(String table) throws Exception {
		return SalesforceSchemaUtils.resolveMetadataSource(getLocation(), getResourceProvider(), table) == MetadataSource.FROM_SCRIPTINFO;
	}

	/** The columns a table's own script declares (its attr tags). */
	public List<ResultRow> getScriptColumns(String table) throws Exception {
		return infoRows(resolveResourceName(SalesforceSchemaUtils.stripTableSuffix(table), true, null), "attr");
	}

	/** The inputs of a table's script (pseudo columns such as SOQL; "*" takes any column). */
	public List<ResultRow> getRawColumns(String table) throws Exception {
		return infoRows(resolveResourceName(SalesforceSchemaUtils.stripTableSuffix(table), true, null), "input");
	}

	/** The script's info rows of one kind (attr, input), each with its name under ColumnName and info:name. */
	private List<ResultRow> infoRows(String resource, String kind) throws RsbException {
		List<ResultRow> rows = new ArrayList<ResultRow>();
		for (ResultRow row : readScriptInfo(resource, true)) {
			if (kind.equalsIgnoreCase(row.getValue("type:"))) {
				row.setValue("ColumnName", row.getValue("name"));
				row.setValue("info:name", row.getValue("name"));
				// the type under the name the describe's columns have it (text where the script gives none)
				row.setValue("datatype", row.getValue("xs:type") == null ? "string" : row.getValue("xs:type"));
				rows.add(row);
			}
		}
		return rows;
	}

	/** The schema rows of a table from where its metadata comes (MetadataSource); none for data-only tables. */
	public List<ResultRow> getTableSchema(String table, int mode) throws Exception {
		MetadataSource source = SalesforceSchemaUtils.resolveMetadataSource(getLocation(), getResourceProvider(), table);
		if (source == MetadataSource.FROM_COLUMNS) {
			return getColumns(table);
		}
		// Data-only tables give an empty list, not null.
		return source == MetadataSource.FROM_SCRIPTINFO ? getScriptColumns(table) : new ArrayList<ResultRow>();
	}

	/** The schema of a table as JDBC-style rows (COLUMN_NAME, TYPE_NAME, ISKEY, ISREADONLY, ...), or as its own rows. */
	public List<ResultRow> getSchema(String table, SchemaType.Kind kind, boolean includeHidden, boolean refresh) throws Exception {
		List<ResultRow> columns = getTableSchema(table, 0);
		// This kind returns the source rows without conversion.
		if (kind == SchemaType.Kind.SYS_SCRIPT_SCHEMA) {
			return columns;
		}
		List<ResultRow> rows = new ArrayList<ResultRow>();
		for (int i = 0; i < columns.size(); i++) {
			ResultRow c = columns.get(i);
			// datatype wins over xs:type; column positions count from 0.
			String type = c.getValue("datatype") != null ? c.getValue("datatype") : c.getValue("xs:type");
			rows.add(SalesforceSchemaUtils.buildColumnRowFull(table, SalesforceSchemaUtils.getColumnName(c), c.getValue("columnsize"), i,
					type == null ? "string" : type, StringUtil.toBoolean(c.getValue("iskey"), false), StringUtil.toBoolean(c.getValue("isreadonly"), false),
					c.getValue("isnullable"), c.getValue("description"), "", c.getValue("numericscale")));
		}
		return rows;
	}

	public List<ResultRow> getSchemaOfKind(String table, SchemaType.Kind kind) throws Exception {
		return getSchema(table, kind, false, false);
	}

	public List<ResultRow> getSchemaColumns(String table, SchemaType.Kind kind) throws Exception {
		return getSchema(table, kind, false, false);
	}

	/**
	 * The rows of a script's table (QueryExecutor2): sys_tables and sys_views from the listings, the others from
	 * their script with the WHERE's equalities (ANDed) as inputs, which the rows hold; the temp database applies the query.
	 */
	public JdbcResultSetBase executeSystemQuery(Command command, List<QueryParameter> parameters) throws Exception {
		String table = command.getSelect().tableName.toLowerCase();
		Hashtable<String, String> query = new Hashtable<String, String>();
		collectEqualities(command.getSelect().where, parameters, query);
		List<ResultRow> rows = new ArrayList<ResultRow>();
		if (table.equals(SalesforceSchemaUtils.SYS_TABLES) || table.equals(SalesforceSchemaUtils.SYS_VIEWS)) {
			// sys_tables lists tables and views; sys_views only views.
			for (TableType type : table.equals(SalesforceSchemaUtils.SYS_VIEWS) ? new TableType[] { TableType.ST_VIEW } : new TableType[] { TableType.ST_TABLE, TableType.ST_VIEW }) {
				for (JsonRecord row : listTables(type, null, false, true)) {
					row.setValue("Id", row.getValue("TableName"));
					row.setValue("SchemaName", row.getValue("TABLE_SCHEM"));
					row.setValue("CatalogName", row.getValue("TABLE_CAT"));
					row.setValue("Type", row.getValue("TABLE_TYPE"));
					rows.add(row);
				}
			}
		} else {
			rows = RowFactory.toList(execute(resolveResourceName(command.getSelect().tableName, true, null), query, 0, CallType.CALL_TABLE_DATA));
		}
		// WHERE equalities fill columns the rows lack, so a filter on an input column still
		// matches.
		for (ResultRow row : rows) {
			for (String name : query.keySet()) {
				if (row.getValue(name) == null) row.setValue(name, query.get(name));
			}
		}
		return new QueryResult(rows, getColumns(command.getSelect().tableName), this);
	}

	/** The column = value comparisons of a WHERE's ANDed terms (parameters bound), by column name. */
	private static void collectEqualities(Condition where, List<QueryParameter> parameters, Hashtable<String, String> query) {
		// Only AND is followed; OR and other conditions contribute nothing.
		if (where instanceof CompoundCondition && ((CompoundCondition) where).operator == LogicalOperator.And) {
			collectEqualities(((CompoundCondition) where).left, parameters, query);
			collectEqualities(((CompoundCondition) where).right, parameters, query);
		} else if (where instanceof SimpleCondition && "=".equals(((SimpleCondition) where).operator)) {
			SqlToken left = ((SimpleCondition) where).left, right = ((SimpleCondition) where).right;
			// Only a plain column on the left counts; value = column is not collected.
			if (left.type != TokenType.Identifier || left.isParameter()) return;
			QueryParameter bound = right.isParameter() && parameters != null ? DataUtils.findItem(parameters, right.text) : null;
			// An unbound or null parameter is skipped; a literal's text is used as it is.
			String value = right.isParameter() ? (bound == null || bound.value == null ? null : bound.value.toString()) : right.text;
			// A later equality on the same column overwrites an earlier one.
			if (value != null) query.put(left.text, value);
		}
	}

	/** Rows read ahead for a prefetching SELECT: none are. */
	public List<ResultRow> getInitialRows(String table) {
		return null;
	}

	/** The rows of the last INSERT/UPDATE/DELETE of a table (SCOPE_IDENTITY, generated keys). */
	public void setLastResult(String table, List<ResultRow> rows) {
		// A null table is stored under "".
		lastTableName = table == null ? "" : table.toLowerCase();
		lastResults.put(lastTableName, rows);
	}

	public List<ResultRow> getLastIdentity() {
		return lastTableName == null ? null : lastResults.get(lastTableName);
	}

	/** The rows are case-insensitive records: the schema's names already find their values. */
	public void applySchema(List<ResultRow> rows, List<ResultRow> schema) {
	}

	/** Values stay text; the result set converts them when read. */
	public void convertRows(List<ResultRow> rows, List<ResultRow> schema) {
	}

	/** Keeps where the next page of a query is (the rows@next locator of its last row), or nothing when it has none. */
	public void storeNextPage(ResultRow lastRow, Hashtable query, String resource, Hashtable paging) {
		// Cleared first, so a last page leaves no next page.
		paging.clear();
		String next = lastRow.getValue(QueryExecutor2.ROWS_NEXT);
		if (!StringUtil.isEmpty(next)) {
			// A copy, so the caller's query keeps no rows@next.
			Hashtable nextQuery = query == null ? new Hashtable() : new Hashtable(query);
			nextQuery.put(QueryExecutor2.ROWS_NEXT, next);
			paging.put("resource", resource);
			paging.put("query", nextQuery);
			paging.put("_query", lastQueryItem == null ? new JsonRecord("_query") : lastQueryItem);
		}
	}

	/** Reads the page kept by storeNextPage (the query's script run with rows@next) and keeps the page after it. */
	public List<ResultRow> readNextPage(Hashtable page) throws Exception {
		String resource = (String) page.get("resource");
		Hashtable query = (Hashtable) page.get("query");
		// Set only while this page's script runs so applyProvider reuses the query's _query
		// instead of building a new one.
		pageQueryItem = (JsonRecord) page.get("_query");
		Vector rows;
		try {
			rows = execute(resource, query, 0, CallType.CALL_TABLE_DATA);
		} finally {
			// Cleared even when the script fails, so later queries build their own _query.
			pageQueryItem = null;
		}
		// An empty page keeps no next page.
		page.clear();
		if (rows.size() > 0) {
			storeNextPage((ResultRow) rows.get(rows.size() - 1), query, resource, page);
		}
		return RowFactory.toList(rows);
	}

	/**
	 * The _query of a table's data script (its own .rsd or sys_data.rsd): the keys of the active provider's
	 * query builder for the registered query, computed when the script first reads them.
	 */
	private void applyProvider(String resource, Hashtable query, CallType callType) throws RsbException {
		if (pageQueryItem != null) {
			// Keeps lastQueryItem so the page after this one carries the same _query.
			getLanguageService().setRecord("_query", lastQueryItem = pageQueryItem);
			return;
		}
		String name = resource.toLowerCase();
		// the command being run (a CACHE statement runs its query under a policy of its own)
		final Command command = executionPolicy != null ? executionPolicy.command : registeredQuery;
		// Only table data reads of a registered SELECT-like command get a provider query; sys_
		// scripts other than sys_data.rsd and EXEC or CALL commands keep their _query.
		if (query == null || callType != CallType.CALL_TABLE_DATA || command == null || command.statement == null
				|| command.getExecute() != null || command.getCall() != null || (name.startsWith("sys_") && !name.equals("sys_data.rsd"))) {
			return;
		}
		// Without a policy the command runs with no parameters.
		final List<QueryParameter> parameters = executionPolicy == null ? new ArrayList<QueryParameter>() : executionPolicy.parameters;
		Provider provider;
		try {
			provider = ProviderRegistry.getActive();
		} catch (Exception e) {
			throw new RsbException("ProviderException", StringUtil.getMessage(e), e);
		}
		// The request, with the table and join schemas, is built only when the provider asks for
		// it.
		JsonRecord item = provider.createQuery(new Provider.RequestSource() {
			public DataRequest getRequest() throws Exception {
				DataRequest request = new DataRequest(command, parameters);
				request.columns = getTableSchema(command.statement.tableName, 0);
				request.tableColumns.put(command.statement.tableName.toLowerCase(), request.columns);
				for (JoinClause join : command.statement.joins) {
					request.tableColumns.put(join.tableName.toLowerCase(), getTableSchema(join.tableName, 0));
				}
				return request;
			}
		});
		// The _query keys createContext set are copied into the provider's item.
		item.copyFrom(getLanguageService().getRecord("_query"));
		getLanguageService().setRecord("_query", lastQueryItem = item);
	}

	/** A table's JDBC-style schema rows (COLUMN_NAME, ISKEY, ...) as records (ScopeIdentityFunction). */
	public List<JsonRecord> getColumns(String table, int mode) throws Exception {
		List<JsonRecord> columns = new ArrayList<JsonRecord>();
		for (ResultRow c : getSchema(table, SchemaType.Kind.ADO_NET_SCHEMA, false, false)) {
			JsonRecord column = new JsonRecord();
			for (String name : c.getColumnNames()) column.setValue(name, c.getValue(name));
			columns.add(column);
		}
		return columns;
	}

	/** The rows of the last INSERT (its keys). */
	public List getLastInsertKeys() {
		return getLastIdentity();
	}
}
