package SylaVik;

import java.util.Hashtable;

/** Answers a SELECT from the cache when its table was cached and has not expired. */
public class QueryEngine {
	private final ResultSetSource cache;
	private final int expirySeconds;
	private final Hashtable<String, CachedTable> tables = new Hashtable<String, CachedTable>();

	public QueryEngine(ResultSetSource cache, int expirySeconds) {
		this.cache = cache;
		this.expirySeconds = expirySeconds;
	}

	/** The table was (re)loaded into the cache now. */
	public void addTable(String name) {
		tables.put(name.toLowerCase(), new CachedTable(name, expirySeconds));
	}

	public void removeTable(String name) {
		tables.remove(name.toLowerCase());
	}

	public CachedTable getTable(String name) {
		return name == null ? null : tables.get(name.toLowerCase());
	}

	/** The executor's SELECT run on the cache, or null when its table is not cached or has expired. */
	public JdbcResultSetBase tryExecute(QueryExecutor executor) throws Exception {
		CachedTable table = getTable(executor.query.getSelect().tableName);
		if (table == null || table.isExpired()) {
			return null;
		}
		cache.open();
		return JdbcFactory.createCacheResultSet(cache, cache.executeQuery(cache.translate(executor.query), executor.mode, executor.getParameters()));
	}
}
