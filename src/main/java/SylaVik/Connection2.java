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
		synchronized (this) {
			try (PrintWriter out = new PrintWriter(new FileWriter(logfile, true))) {
				out.println(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()) + " [" + level + "] " + message);
			} catch (IOException e) {
				// the log never stops the connection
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
		open = true;
		cache = isCacheConfigured() ? createCacheSource() : null;
		log("Connected.", 1);
	}

	public void disconnect() throws Exception {
		if (open) {
			open = false;
			for (ResultSetSource source : new ResultSetSource[] { cache, tempCache }) {
				if (source != null) {
					source.close();
				}
			}
			log("Disconnected.", 1);
		}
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
