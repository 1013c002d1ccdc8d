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
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The driver's internal connection: its properties (names in any case), its log and its state.
 * JdbcFactory names it JDBCSupport.
 */
public class Connection2 implements DescriptionOptions {
	private final Properties properties = new Properties();
	private boolean open;

	/** Licence state, set by SalesforceConnection's key check. */
	public int evaluationLimit;
	public boolean keyCheckPending = true;

	/** Handed to every result set this connection makes. */
	public Properties resultProperties = properties;

	public Connection2(Properties info) {
		for (Map.Entry<Object, Object> e : info.entrySet()) {
			properties.setProperty(e.getKey().toString().toLowerCase(), String.valueOf(e.getValue()));
		}
	}

	public String getProperty(String name) {
		return properties.getProperty(name.toLowerCase());
	}

	public boolean getBooleanProperty(String name, boolean defaultValue) {
		String value = getProperty(name);
		return value == null || value.trim().length() == 0 ? defaultValue : "true".equalsIgnoreCase(value.trim());
	}

	/** Writes to the Logfile when level is at most Verbosity (default 1). */
	public void log(String message, int level) {
		String logfile = getProperty("logfile");
		if (logfile == null || logfile.length() == 0 || level > verbosity()) {
			return;
		}
		synchronized (logLines) {
			logLines.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()) + " [" + level + "] " + message);
			logLines.notifyAll();
			if (logWriter == null || logWriter.isStopped()) {
				logWriter = new LogFileWriter(logfile, 0, logLines);
				logThread = new Thread(logWriter, "Logfile");
				logThread.setDaemon(true);
				logThread.start();
			}
		}
	}

	private int verbosity() {
		try {
			return Integer.parseInt(getProperty("verbosity").trim());
		} catch (RuntimeException e) {
			return 1;
		}
	}

	public boolean isOpen() {
		return open;
	}

	public void connect() throws Exception {
		runScript("SYS_CONNECT.RSD");
		open = true;
		cache = isCacheConfigured() ? createCacheSource() : null;
		log("Connected.", 1);
	}

	public void disconnect() throws Exception {
		if (open) {
			open = false;
			try {
				runScript("SYS_DISCONNECT.RSD");
			} finally {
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
			if (logWriter == null) return;
			logWriter.stop();
			logLines.notifyAll();
			t = logThread;
		}
		try {
			t.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The items the operations read: "_connection" holds the connection's properties. */
	public synchronized LanguageService getLanguageService() {
		if (language == null) {
			language = new LanguageService();
			JsonRecord c = language.getRecord("_connection");
			for (String name : properties.stringPropertyNames())
				c.setValue(name, properties.getProperty(name));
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
		Script script = useCache ? scripts.get(name.toLowerCase()) : null;
		if (script != null) return script;
		File file = new File(name);
		if (!file.isAbsolute() && getLocation() != null) file = new File(getLocation(), name);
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
	 * The script of a table: its own (a .rsd of Location or of the catalog), else SYS_DATA.RSD with
	 * addIsDeleted[0] set, the caller then giving the table as the Table input.
	 */
	public String resolveResourceName(String table, boolean isSchema, Boolean[] addIsDeleted) throws RsbException {
		String name = table + ".rsd";
		boolean own = (getLocation() != null && new File(getLocation(), name).isFile()) || getCatalog().hasScript(name);
		if (addIsDeleted != null && addIsDeleted.length > 0) addIsDeleted[0] = !own;
		return own ? name : "sys_data.rsd";
	}

	/** A context of this connection for a script or an operation, with the query as _input and _query. */
	public ExecutionContext createContext(Hashtable query, int method) {
		ExecutionContext context = new ExecutionContext(getLanguageService());
		context.location = getLocation();
		context.method = METHODS[method];
		JsonRecord q = new JsonRecord("_query");
		for (Object key : query == null ? new ArrayList() : query.keySet())
			q.setValue(key.toString(), String.valueOf(query.get(key)));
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
		if (url != null && url.length() > 0) {
			return url;
		}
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
		tempCache = new ResultSetSource("org.sqlite.JDBC", "jdbc:sqlite::memory:");
		tempCache.owner = this;
		return tempCache;
	}

	public void beginCacheUpdate(String tableName, KeyDescriptor key, boolean truncate) {
		cacheUpdates.put(tableName.toLowerCase(), Long.valueOf(System.currentTimeMillis()));
		log("Cache update of [" + tableName + "] started" + (truncate ? " (truncate)." : "."), 2);
	}

	public void endCacheUpdate(String tableName, boolean success) {
		Long started = cacheUpdates.remove(tableName.toLowerCase());
		log("Cache update of [" + tableName + "] " + (success ? "committed" : "failed") + (started == null ? "." : " after " + (System.currentTimeMillis() - started.longValue()) + " ms."), 2);
	}

	/** A cached table was read. */
	public void touchTable(String tableName) {
		log("Read the cached table [" + tableName + "].", 3);
	}
}
