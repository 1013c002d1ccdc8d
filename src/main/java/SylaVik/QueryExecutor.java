/*
 * Runs one parsed Command against an InternalConnection and returns a JDBC result, choosing the
 * path from what the command holds. execute sends updategrams, INSERT ... SELECT, no-op and
 * extended commands to their own handlers, and everything else goes to executeQuery. executeQuery
 * rewrites some commands, sets a fresh policy, context and trace on the connection, and calls
 * executeCommand. executeCommand picks between the metadata database, the cache, a SQLite temp
 * database, the query engine and the state object's own execute. The fields query, parameters and
 * the one-slot rowsAffected array are shared and overwritten by nested calls, and state and
 * connection must be set before execute is called; cache transactions live in a static map shared
 * by every executor.
 */
package SylaVik;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class QueryExecutor {

	/**
	 * The command being run. executeQuery, executeInSqlite, getColumnInfo and getSchemaInfo
	 * overwrite it, and executeCommand and its helpers read it instead of taking it as an
	 * argument.
	 */
	public Command query;
	/**
	 * Runs non-cache statements through setStatement followed by execute. It must be assigned
	 * before execute or isStoredProcedureCall is called, since neither checks it for null.
	 */
	public QueryExecutor2 state;
	public InternalConnection connection;
	
	/**
	 * setParameters stores the caller's list itself. executeUpdategram and executeInsertSelect
	 * clear and refill it in place, so on those paths it must be a modifiable list.
	 */
	private List<QueryParameter> parameters = new ArrayList<>();
	private String tableName;
	/**
	 * The value 1 sends executeCommand down the cache-routing branch. Any other value takes the
	 * direct branch, which uses the temp database, raises error 450 in pass-through mode, or calls
	 * executeWithCache.
	 */
	public int useCache = 1;
	/**
	 * The value 2 means schema only: it is logged as such, it keeps the query engine from being
	 * tried, and executeInSqlite then runs no SQL.
	 */
	public int mode;
	/**
	 * A one-element array used as an out-parameter by the execute helpers; -1 means no count is
	 * known.
	 */
	public int[] rowsAffected = new int[] { -1 };
	/**
	 * Copied from whether connection.tempDb is set at the start of each executeQuery, before
	 * executeCommand reads it.
	 */
	private boolean usesTempDb = false;

	// Open cache transactions, keyed by upper-cased transaction id.
	private static final Hashtable<String, ResultSetSource> openTransactions = new Hashtable<>();

	public QueryExecutor() {
	}

	public QueryExecutor(final InternalConnection connection) {
		this.connection = connection;
	}
	
	public void setParameters(List<QueryParameter> parameters) {
		this.parameters = parameters;
	}
	
	public List<QueryParameter> getParameters() {
		return parameters;
	}

	/**
	 * Command type 4 is the one treated as a stored procedure call.
	 */
	public boolean isStoredProcedureCall() {
		return this.state.getCommandType() == 4;
	}
	
	/**
	 * The order of the checks decides the path: a command carrying an updategram is never tested
	 * for the later kinds, and only an INSERT with a source query takes the INSERT ... SELECT
	 * path.
	 */
	public JdbcResultSetBase execute(Command queryCommand) throws Exception {
		if (queryCommand.getUpdategram() != null) {
			return executeUpdategram(queryCommand.getUpdategram());
		} else if (queryCommand.statement instanceof InsertStatement && queryCommand.statement.getSourceQuery() != null) {
			return executeInsertSelect((InsertStatement) queryCommand.statement);
		} else if (queryCommand.getNoOpStatement() != null) {
			return JdbcFactory.createEmptyResultSet();
		} else if (queryCommand.getExtendedStatement() != null) {
			return new ExtendedCommandExecutor(this.connection, queryCommand).execute();
		} else {
			return executeQuery(queryCommand);
		}
	}
	
	/**
	 * Logs the start at level 2 and the outcome at level 1. On failure it logs the message with
	 * the error text and rethrows the exception unchanged.
	 */
	private JdbcResultSetBase executeQuery(Command query) throws Exception {
		final StringBuffer mesg = new StringBuffer();
		JdbcResultSetBase result;

		int resultCount = 0;
		connection.log("Executing query: [" + query.getText() + "].", 2);
		mesg.append("Executed query: [" + query.getText() + "].");
		
		if (this.mode == 2) {
			mesg.append(" Mode: [Schema Only].");
		}
		
		// Decided from the command as passed in, before any rewrite below. It controls whether the
		// row count appears in the success message.
		final boolean isCount = (query.getCacheStatement() != null
				&& ((query.getCacheStatement().query instanceof SelectQuery) || 
						query.getCacheStatement().query instanceof CompoundQuery));
		
		// When the parser left no statement, text starting with EXEC (which includes EXECUTE),
		// compared after upper-casing, is parsed again; any other text keeps its null statement.
		if (query.statement == null) {
			String testQuery = query.getText().toUpperCase();
			if (testQuery.startsWith("EXEC") || testQuery.startsWith("EXECUTE")) {
				query =  Command.parse(query.getText());
			}
			
			
		}
		final boolean isSelect = (query.getSelect() != null);
		// A plain "SELECT *" over an inner query is rewritten to run the inner query directly.
		if (isSelect && query.getSelect().innerQuery != null && query.getSelect().columns.size() == 1
				&& query.getSelect().columns.get(0).name.equals("*")
				&& (query.getSelect().where == null || query.getSelect().where.evaluate(this.connection.evaluationContext) instanceof Boolean)) {
			// The outer WHERE is ANDed onto the inner one before the inner SQL is reparsed, so the
			// filter is not lost. For example, SELECT * FROM (SELECT a FROM T WHERE x=1) WHERE y=2
			// runs as the inner query with x=1 AND y=2. The rewrite is only done when the outer
			// condition evaluates to a Boolean in the connection's evaluation context.
			if (query.getSelect().where != null) {
				query.getSelect().innerQuery.where = query.getSelect().innerQuery.where == null ? query.getSelect().where
						: new CompoundCondition(LogicalOperator.And, query.getSelect().innerQuery.where, query.getSelect().where);
			}
			query = Command.parse(query.getSelect().innerQuery.getSql());
		}
		long timeStarted = 0L;
		try {
			timeStarted =  System.currentTimeMillis();
			checkViewUpdatable(query);
			// Must be set before executeCommand, which branches on it.
			usesTempDb = (connection.tempDb != null);
			this.query = query;
			// The state object is given the final, possibly rewritten, command before the
			// per-query policy, context and trace are built from it.
			this.state.setStatement(this.query);
			this.rowsAffected[0] = -1;
			// These connection-wide objects are replaced for every query. Nested executeQuery
			// calls from updategrams or INSERT ... SELECT therefore overwrite the ones set by
			// their caller.
			connection.executionPolicy = new ExecutionPolicy(mode, this.query, parameters, connection);
			connection.queryContext = new QueryContext(query, parameters);
			connection.queryTrace = new QueryTrace(query, parameters);
			if (this.state.isParseSql()) {
				connection.registerQuery(this.query);
			}

			result = this.executeCommand(this.mode, rowsAffected);

			resultCount = result.getResultCount();
			
			// For a command that returns no rows by requiresParsing, sent through the cache branch
			// without a direct statement or temp database, the result is closed and replaced by an
			// EmptyResultSet holding only the affected count. It is kept when pass-through and
			// query cache are both on. When ParseSql is off, requiresParsing is true for every
			// command, so nothing is replaced.
			if (!requiresParsing(this.query) && this.useCache == 1 && this.query.getDirectStatement() == null && (!this.connection.isPassThrough() || !this.connection.isQueryCacheEnabled()) && this.connection.tempDb == null) {
				result.close();
				result = new EmptyResultSet(this.rowsAffected[0]);
			}
			
			connection.setResult(result);

			connection.setRowsAffected(this.rowsAffected[0]);

			

		} catch (Exception e) {
			mesg.append("Error: ").append(StringUtil.getMessage(e));
			connection.log(mesg.toString(), 1);
			throw e;
		}
		final long timeFinished =  System.currentTimeMillis();
		mesg.append(" Success: ");		
		// The result count is reported only for SELECTs, and the affected count only for cache
		// statements over a SELECT or compound query. Example message: "Executed query: [..].
		// Success: 3 results (12 ms)".
		if (isSelect) {
			mesg.append(resultCount + " results ");
		}
		if (isCount) {
			mesg.append(this.rowsAffected[0] + " rows affected ");
		}
		mesg.append("(").append((timeFinished - timeStarted)).append(" ms)");

		connection.log(mesg.toString(), 1);

		return result;
	}

	/**
	 * True only when a query engine exists and it holds an unexpired table by that name; with no
	 * engine the answer is false.
	 */
	public boolean isTableCached(final String tableName) {
		boolean isSqliteCache = false;
		if (this.connection.queryEngine != null) {
			final CachedTable table = this.connection.queryEngine.getTable(tableName);
			if (table != null && !table.isExpired()) {
				isSqliteCache = true;
			}
		}
		return isSqliteCache;
	}

	/**
	 * Each sync block may carry at most one command, and that command runs through executeQuery
	 * with its own named parameters. A failing block does not stop the loop: its error is recorded
	 * under its 1-based index, and every recorded error is thrown together after all blocks have
	 * run.
	 */
	private JdbcResultSetBase executeUpdategram(final Updategram updateGram) throws Exception {
		final UpdategramParser parser = new UpdategramParser(updateGram.getText());
		
		final StringBuilder mesg = new StringBuilder();
		int recordsAffected = 0;
		
		int iSync = 1;
		final SyncBlock[] blocks = parser.getSyncBlocks();
		// More than one block is allowed only when EnableMultipleSyncs is on; a single block or
		// none needs no setting.
		if (blocks.length > 1 && !this.connection.isMultipleSyncsEnabled()) {
			throw ErrorFactory.create("ExecutionException", "Multiple sync blocks were detected but EnableMultipleSyncs was set to false.", new Object[0]);
		}
		
		String cmdText = "";
		for (final SyncBlock block : blocks) {
			try {
				if (block.getCommandCount() > 0) {
					// This throw is caught by the block's own catch below, so a block with several
					// commands becomes one recorded "Transaction is not supported." error rather
					// than stopping the loop.
					if (block.getCommandCount() > 1) {
						throw ErrorFactory.create("ExecutionException", "Transaction is not supported.", new Object[0]);
					}
					cmdText = block.getCommand(0).getSql();
					final Hashtable params = block.getCommand(0).parameters;
					final Enumeration enu = params.keys();
					// The shared parameter list is emptied so values from the previous block or
					// the caller do not leak into this command; parameters are matched by name, so
					// the Hashtable's key order does not matter.
					this.parameters.clear();
					while (enu.hasMoreElements()) {
						final String key = (String) enu.nextElement();
						this.parameters.add(new QueryParameter(key, params.get(key)));
					}
					final JdbcResultSetBase result = this.executeQuery(Command.parse(cmdText));
					// Only positive counts are added, so a -1 meaning "unknown" does not lower the
					// total: counts 3, -1 and 2 give 5.
					if (result.getRecordsAffected() > 0) {
						recordsAffected += result.getRecordsAffected();
					}
				}
			} catch (Exception ex) {
				if (mesg.length() > 0) {
					mesg.append(System.getProperty("line.separator"));
				}
				mesg.append("Sync[" + iSync + "]: " + StringUtil.getMessage(ex));
			}
			++iSync;
		}

		// The one exception lists each failure on its own line, for example "Sync[2]: <message>".
		if (mesg.length() > 0) {
			throw ErrorFactory.create("ExecutionException", "Updategrams error: {0}", new Object[] { mesg.toString() });
		}

		this.rowsAffected[0] = recordsAffected;
		return JdbcFactory.createScrollableEmptyResultSet(recordsAffected);
	}

	/** INSERT (or UPSERT) ... SELECT: the SELECT runs as any SELECT, then the INSERT once for each of its rows, the row's values going to the INSERT's columns by position. */
	private JdbcResultSetBase executeInsertSelect(final InsertStatement insert) throws Exception {
		// The SELECT runs like any other query, using whatever parameters are current. Only as
		// many leading columns are read as the INSERT names, through the 1-based getObject.
		final JdbcResultSetBase result = this.executeQuery(Command.parse(insert.getSourceQuery().getSql()));
		final List<Object[]> rows = new ArrayList<>();
		while (result.next()) {
			final Object[] row = new Object[insert.columns.size()];
			for (int i = 0; i < row.length; i++) {
				row[i] = result.getObject(i + 1);
			}
			rows.add(row);
		}
		// All rows are buffered before any INSERT runs, because each executeQuery below replaces
		// this.query and refills this.parameters.
		result.close();

		// the statement as INSERT ... VALUES (@p1, ...), written by InsertStatement itself
		final InsertStatement perRow = (InsertStatement) insert.copy();
		// Dropping the source query and setting each column's value to @p1, @p2 and so on turns
		// the copy into a single-row INSERT, while the original statement is left unchanged.
		perRow.sourceQuery = null;
		for (int i = 0; i < perRow.columns.size(); i++) {
			perRow.columns.get(i).value = new SqlToken("@p" + (i + 1), TokenType.Identifier);
		}
		// The SQL text is built once and parsed again for every row.
		final String cmdText = perRow.getSql();
		int recordsAffected = 0;
		for (final Object[] row : rows) {
			// Each row binds p1..pn in column order: for columns (A, B) and the row ("x", 5), p1
			// is "x" and p2 is 5.
			this.parameters.clear();
			for (int i = 0; i < row.length; i++) {
				this.parameters.add(new QueryParameter("p" + (i + 1), row[i]));
			}
			this.executeQuery(Command.parse(cmdText));
			// A row whose count is -1 (unknown) adds 0, so the total never goes down.
			recordsAffected += Math.max(this.rowsAffected[0], 0);
		}
		this.rowsAffected[0] = recordsAffected;
		return JdbcFactory.createScrollableEmptyResultSet(recordsAffected);
	}
	
	/**
	 * Joins are refused with error 402 unless IsJoinSupport is enabled. A write to a table whose
	 * "<table>.rsd" script, found in the schema location or the catalog, lists its methods as
	 * exactly "get" (case-insensitive) is refused as a view. Any failure while reading that script
	 * is swallowed, which leaves methods empty and allows the write.
	 */
	private void checkViewUpdatable(final Command query) throws Exception {
		if (query.getSelect() != null && query.getSelect().joins.size() > 0 && 
				!SalesforceSettings.PROPERTIES.isEnabled("IsJoinSupport")) {
			throw ErrorFactory.fromCode(402);
		}
		
		if (query.getInsert() != null || query.getUpdate() != null || query.getDelete() != null || query.getUpsert() != null) {
			String methods = "";
			try {
				final String tableName = query.statement.tableName;
				final String metaName = tableName + "." + "rsd";
				if (StringUtil.fileExists(StringUtil.combinePath(connection.getSchemaLocation(), metaName)) || this.connection.getCatalog().contains(metaName)) {
					final List rows = connection.readScriptInfo(metaName, true);
					methods = ((ResultRow) rows.get(0)).getString("info:methods");
				}
			} catch (Exception ex) {}
			// Only the single method "get" marks a view; a value such as "get,post" does not match
			// and the write goes ahead.
			if (methods != null && methods.length() > 0 && "get".equals(methods.toLowerCase())) {
				throw ErrorFactory.create("ExecutionException", "Views cannot be updated.", new Object[0]);
			}
		}
	}

	/**
	 * clearAll empties the static metadataEntries and gives this connection a new MetadataCache.
	 * Otherwise a positive limit is passed to CacheLimits; with a limit of 0 or less and no
	 * clearAll nothing changes.
	 */
	private void applyCacheSettings(final CacheResetStatement sqlDrop) {
		if (sqlDrop.clearAll) {
			InternalConnection.metadataEntries.clear();
			connection.metadataCache = new MetadataCache();
		} else if (sqlDrop.limit > 0) {
			CacheLimits.setLimit(sqlDrop.limit);
		}
	}

	/**
	 * Sets rowsAffected to -1 first, so any path that does not report a count leaves -1. The
	 * checks run in order: metadata queries, cache reads, cache-table creation, cache reset and
	 * sys_ tables are handled first, and the remaining commands split on pass-through mode and
	 * whether a temp database is in use.
	 */
	private JdbcResultSetBase executeCommand(final int mode, final int[] rowsAffected) throws Exception {
		rowsAffected[0] = -1;
		final List<QueryParameter> params = this.parameters;
		if (this.useCache == 1 && this.query.getDirectStatement() == null) {
			if (this.query.getMetadataQuery() != null) {
				return this.executeMetadataQuery();
			}
			if (this.query.getCacheQuery() != null) {
				return this.executeFromCache(mode, params, rowsAffected);
			}
			if (this.query.getCacheTableQuery() != null) {
				if (isPassThroughMode()) {
					return new EmptyResultSet();
				}
				return this.createCacheTable();
			}
			if (this.query.getCacheReset() != null) {
				final CacheResetStatement sqlDrop = this.query.getCacheReset();
				this.applyCacheSettings(sqlDrop);
				rowsAffected[0] = -1;
				return JdbcFactory.createEmptyResultSet();
			}
			if (isSystemTable(this.query)) {
				return this.executeWithCache(mode, params, rowsAffected);
			}
			// Without pass-through or a temp database, statements on cache-named tables run in the
			// cache, those on temp-named tables run in the temp cache, CACHE statements are
			// dispatched, and any other command goes to the query engine or the source.
			if (!this.isPassThroughMode() && !this.usesTempDb) {
				if (this.isCacheLoadQuery(this.query)) {
					return this.executeInCache(this.query, mode, params, rowsAffected);
				}
				if (this.isCacheSyncQuery(this.query)) {
					return this.executeInDefaultCache(this.query, mode, params, rowsAffected);
				}
				if (this.query.getCacheStatement() != null) {
					return this.dispatchQuery(this.query, params, rowsAffected);
				}
				JdbcResultSetBase result = null;
				final QueryEngine qe = this.connection.queryEngine;
				boolean issuedReadLocks = false;
				if (qe != null && !connection.isPassThrough()) {
					// Only single-table SELECTs that are not schema-only (mode bit 2 clear) are
					// offered to the query engine. A null result means the engine did not handle
					// the query.
					if ((mode & 2) == 0 && this.query.getSelect() != null && this.query.getSelect().joins.size() <= 0) {
						result = qe.tryExecute(this);
						issuedReadLocks = true;
					}
				}
				if (result == null) {
					final ExecutionPolicy policy = connection.executionPolicy;
					// Read locks are released only when tryExecute was actually attempted, before
					// the query falls back to the source.
					if (issuedReadLocks && policy != null) {
						policy.releaseLocks();
					}
					result = this.executeWithCache(mode, params, rowsAffected);
				}
				// With AutoCache on, the result is wrapped so rows are copied into the cache as
				// they are read.
				if (this.isCacheEnabled()) {
					result = this.applyAutoCache(connection.cache, result);
				}
				// AutoIndex is compared case-insensitively with "true"; any other value or no
				// value leaves indexing off.
				if (connection.getProperty("AutoIndex") != null && connection.getProperty("AutoIndex").toLowerCase().equals("true")) {
					result = this.applyAutoIndex(result);
				}
				return result;
			}else {
				// In pass-through mode or with a temp database, the temp database is used instead
				// of connection.cache whenever usesTempDb is set.
				ResultSetSource cache = connection.cache;
				if (usesTempDb) {
					cache = this.connection.tempDb;
					
				}
				// With the query cache off and no temp database, CACHE statements become no-ops,
				// row-returning commands run against the cache-named table, and any other command
				// raises error 450.
				if (!this.connection.isQueryCacheEnabled() && !usesTempDb) {
					if (this.query.getCacheStatement() != null) {
						rowsAffected[0] = -1;
						return JdbcFactory.createEmptyResultSet();
					}
					if (requiresParsing(this.query)) {
						return this.executeInCache(this.rewriteForCache(this.query), mode, params, rowsAffected);
					}
					throw ErrorFactory.fromCode(450);
				}else {
					cache.open();
					String baseSql = this.query.getText();
					// A translation failure is ignored and the untranslated text is run.
					if (connection.isSqlTranslationEnabled()) {					
						try {
							baseSql = cache.translate(Command.parseText(baseSql, true));
						}catch (Exception ex) {
						}
					}
					// Command.isQuery decides between a query returning a cache-backed result set
					// and an update returning only a count.
					if (Command.isQuery(this.query.getText())) {
						return JdbcFactory.createCacheResultSet(cache, cache.executeQuery(baseSql, mode, params));
					}
					rowsAffected[0] = cache.executeUpdate(baseSql, params);
					return JdbcFactory.createEmptyResultSet();
				}
			}
		}else {
			// The direct branch runs the raw text in the temp database when one exists, skipping
			// all cache handling.
			if (connection.tempDb != null) {
				final ResultSet result2 = connection.tempDb.executeDirect(this.query.getText(), mode, params);
				return JdbcFactory.createCacheResultSet(connection.tempDb, result2);
			}
			if (this.isPassThroughMode()) {
				throw ErrorFactory.fromCode(450);
			}
			return this.executeWithCache(mode, params, rowsAffected);
		}
		
	}

	/**
	 * needsTempDatabase decides whether the SELECT runs at the source through the state object or
	 * in a throwaway SQLite database.
	 */
	private JdbcResultSetBase executeWithCache(final int mode, final List<QueryParameter> params, final int[] rowsAffected) throws Exception {
		if (!needsTempDatabase()) {
			return this.state.execute(mode, params, rowsAffected);
		}
		return executeInSqlite(mode, params, rowsAffected);
	}

	/**
	 * Opens a SQLite database at the connection's temp path, or ":memory:" when none is set, loads
	 * every referenced table into it, renders the query in SQLite syntax and reads all rows into a
	 * list. The finally block closes that database even when loading or querying fails. In
	 * schema-only mode (2) no SQL runs, and the result is built from the column lists collected in
	 * cachedTables alone.
	 */
	private JdbcResultSetBase executeInSqlite(final int mode, final List<QueryParameter> params, final int[] rowsAffected) throws Exception {
		ResultSetSource cache = null;
		final SelectQuery query = this.query.getSelect();
		final Hashtable<String, List<ResultRow>> cachedTables = new Hashtable<>();
		try {
			String file = connection.getTempDbPath();
			if (file == null || file.length() <= 0) {
				file = ":memory:";
			}
			String cs = "jdbc:sqlite:" + file;
			cache = new ResultSetSource("org.sqlite.JDBC", cs);
			cache.owner = connection;
			cache.open();
			loadTablesIntoCache(cache, query, cachedTables);
			String newCommand;
			try {
				// The command is rebuilt from its SQL after loadTablesIntoCache has replaced the
				// table names in place, so the rendered SQL uses the normalized names that were
				// loaded.
				this.query = Command.parse(this.query.toSql());
				for (final SelectColumn column : this.query.getSelect().columns) {
					// An expression is read back under the name the result gives it.
					if (column instanceof FormulaField && StringUtil.isNullOrEmpty(column.alias)) {
						// An expression column with no alias gets one from buildExpressionName, so
						// its value can be read back under that name from the SQLite result.
						column.alias = DataUtils.buildExpressionName((FormulaField) column);
					}
				}
				newCommand = Dialect.sqliteDialect.render(this.query);
			} catch (Exception ex) {
				// If reparsing or rendering fails, the generic SQL text of the command is run
				// instead.
				newCommand = this.query.toSql();
			}

			List rows = new ArrayList();
			if (mode != 2) {
				ResultSet sqliteResult = cache.executeQuery(newCommand, mode, params);
				rows = SalesforceSchemaUtils.readRows(sqliteResult);
			}
			return JdbcFactory.createQueryResult(rows, (Hashtable) cachedTables, this.query, connection, true);
		} finally {
			if (cache != null) {
				cache.close();
			}
		}
	}

	/**
	 * The temp database is used only for SELECTs, and only when temp databases are enabled. Script
	 * tables always use it; when CanProcessQuery is false, any WHERE, GROUP BY or join does too.
	 * Otherwise it is used for a HAVING clause, or for an aggregate column whose name is missing
	 * from AGGREGATE_FUNCTIONS; for example TOTAL(x) with TOTAL not listed returns true.
	 */
	private boolean needsTempDatabase() throws Exception {
		if (!connection.isTempDbEnabled()) {
			return false;
		}
		if (this.query.getSelect() == null) {
			return false;
		}
		final boolean tempDbForJoins = SalesforceSettings.PROPERTIES.getBoolean("CanProcessQuery", true);
		final SelectQuery sq = this.query.getSelect();
		// the rows of a script (sys_ tables, views, schema files) are queried in the temp database
		if (connection.isScriptTable(sq.tableName)) {
			return true;
		}
		if (!tempDbForJoins && (sq.where != null || sq.groupBy.size() > 0 || sq.joins.size() > 0)) {
			return true;
		}
		// A null list counts as empty, so then every aggregate column needs the temp database.
		String[] aggregates = SalesforceSettings.AGGREGATE_FUNCTIONS;
		if (aggregates == null) {
			aggregates = new String[0];
		}
		boolean result = this.query.getSelect().having.size() > 0;
		if (!result) {
			for (final SelectColumn o : this.query.getSelect().columns) {
				if (isAggregate(o) && !isNameInList(o, aggregates)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Case-insensitive: both sides are upper-cased before comparing, so "sum" matches "SUM".
	 */
	private boolean isNameInList(final SelectColumn column, final String[] values) {
		for (final String value : values) {
			if (column.name.toUpperCase().equals(value.toUpperCase())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only FormulaFields named SUM, AVG, MIN, MAX, COUNT or TOTAL (any case) count as aggregates.
	 */
	private boolean isAggregate(final SelectColumn o) {
		if (o instanceof FormulaField) {
			final String name = ((FormulaField) o).name.toUpperCase();
			return name.equals("SUM") || name.equals("AVG") || name.equals("MIN") || name.equals("MAX")
					|| name.equals("COUNT") || name.equals("TOTAL");
		}
		return false;
	}

	/**
	 * Copies the main table and each joined table into the SQLite cache with "CACHE [name] WITH
	 * TRUNCATE SELECT * FROM [table]". Each one is recorded in cachedTables under its lower-cased
	 * normalized name together with the connection's column list. Any failure is reported as
	 * "Unable to load the requested data".
	 */
	private void loadTablesIntoCache(final ResultSetSource cache, final SqlStatement select,
			final Hashtable<String, List<ResultRow>> cachedTables) throws Exception {
		final StringBuilder cacheSql = new StringBuilder();
		final InternalConnection connection = this.connection;
		try {
			final List<QueryParameter> params = this.parameters;
			final int[] rowsAffected = new int[1];
			final String mainName = this.normalizeTableName(select.tableName);
			cachedTables.put(mainName.toLowerCase(), connection.getColumns(select.tableName));
			cacheSql.append("CACHE [").append(mainName).append("] WITH TRUNCATE SELECT * FROM [").append(select.tableName)
					.append("] ");
			// The WHERE is pushed into the load only for a single table. With joins the whole
			// table is loaded and the WHERE is left to the query run in SQLite.
			if (select.joins.size() <= 0 && select.where != null) {
				cacheSql.append(" WHERE ");
				select.where.appendSql(cacheSql, Dialect.sqliteDialect.getSyntax());
			}
			this.executeCacheUpdate(cache, Command.parse(cacheSql.toString()), params, rowsAffected, false);
			// The statement is renamed only after its load has run, so the FROM of the load still
			// names the source table.
			select.tableName = mainName;
			if (select.joins.size() > 0) {
				for (final JoinClause join : select.joins) {
					final String name = this.normalizeTableName(join.tableName);
					cachedTables.put(name.toLowerCase(), connection.getColumns(join.tableName));
					cacheSql.setLength(0);
					cacheSql.append("CACHE [").append(name).append("] WITH TRUNCATE SELECT * FROM [").append(join.tableName)
							.append("]");
					this.executeCacheUpdate(cache, Command.parse(cacheSql.toString()), params, rowsAffected, false);
					join.tableName = name;
				}
			}
		} catch (Exception e) {
			throw ErrorFactory.create("ExecutionException",
					"Unable to load the requested data. Detail: {0}", new Object[] { StringUtil.getMessage(e) });
		}

	}
	
	/**
	 * Indexing applies only when IndexLocation is set and the command is a SELECT. The table is
	 * added to the index when the query covers all columns or cachepartial is true; the result set
	 * is always returned unchanged.
	 */
	private JdbcResultSetBase applyAutoIndex(final JdbcResultSetBase rs) throws Exception {
		CacheIndex index = null;
		if (!StringUtil.isNullOrEmpty(connection.getProperty("IndexLocation"))) {
			index = new CacheIndex(connection.getProperty("IndexLocation"), connection.getProperty("Location"));
		}
		final SelectQuery selectQuery = this.query.getSelect();
		if (index != null & selectQuery != null) {
			boolean cachePartial = false;
			final String tableName = SalesforceSchemaUtils.stripTableSuffix(selectQuery.tableName);
			final KeyDescriptor key = new KeyDescriptor(this.query, connection);
			final boolean allColumns = SalesforceSchemaUtils.hasAllColumns(key);
			cachePartial = BooleanParser.parse(connection.getProperty("cachepartial"));
			if (allColumns || cachePartial) {
				index.addTable(tableName, key);
			}
		}
		return rs;
	}

	/**
	 * For a SELECT with a cache, this begins a cache update, prepares the table, and wraps the
	 * result so each row read is upserted. When the reader finishes, the second callback ends both
	 * the connection's and the cache's update with the success flag it receives. If wrapping
	 * throws, both updates are ended as failed and the unwrapped result is returned. A projection
	 * without CachePartial raises error 500.
	 */
	JdbcResultSetBase applyAutoCache(final ResultSetSource cache, JdbcResultSetBase result) throws Exception {
		final SelectQuery selectQuery = this.query.getSelect();
		if (cache != null && selectQuery != null) {
			boolean cachePartial = false;
			final String tableName = SalesforceSchemaUtils.stripTableSuffix(selectQuery.tableName);
			final KeyDescriptor key = new KeyDescriptor(this.query, connection);
			final boolean allColumns = SalesforceSchemaUtils.hasAllColumns(key);
			cachePartial = BooleanParser.parse(connection.getProperty("cachepartial"));
			final CacheInfo info = cache.getCacheInfo();
			final boolean isTruncate = info.isTruncate();
			final boolean isAppendOnly = info.isDropExisting();
			final boolean appendOnly = info.isAppendOnly();
			final boolean unique = info.isUniqueKeys();
			if (allColumns || cachePartial) {
				this.connection.beginCacheUpdate(tableName, key, isTruncate);
				// When the cache info's isDropExisting flag is set, the table is dropped before it
				// is prepared again.
				if (isAppendOnly) {
					cache.dropTable(tableName);
				}
				cache.prepareTable(tableName, key, unique, appendOnly, this.connection);
				try {
					// Rows are written to the cache while the caller reads the result.
					result = JdbcFactory.createProxyResultSet(result, new Callback() {
						@Override
						public void invoke(final Object value) throws Exception {
							cache.upsertRow((DataRow) value);
						}
					}, new Callback() {
						@Override
						public void invoke(final Object value) throws Exception {
							QueryExecutor.this.connection.endCacheUpdate(tableName, ((Boolean) value).booleanValue());
							cache.endUpdate(((Boolean) value).booleanValue());
						}
					}, this.connection);
				} catch (Exception ex) {
					this.connection.endCacheUpdate(tableName, false);
					cache.endUpdate(false);
				}
			} else {
				throw ErrorFactory.fromCodeWithMessage(500,
						ErrorFactory.localize("The AutoCache property can only be used for queries that cache all columns (not a projection). To cache partially, set CachePartial=True in addition to AutoCache."));
			}
		}
		return result;
	}

	private boolean isCacheEnabled() {
		return connection.isAutoCacheEnabled();
	}

	/**
	 * A cache must be configured; a command that is not a CacheStatement yields an empty result. A
	 * CACHE with no query is accepted only as a transaction or rename command; a SELECT or no
	 * query goes to executeCacheUpdate, a compound query to executeCachedQuery, and any other
	 * query is rejected.
	 */
	private JdbcResultSetBase dispatchQuery(final Command command, final List<QueryParameter> params, final int[] rowsAffected) throws Exception {
		final ResultSetSource cache = this.connection.cache;
		if (cache == null) {
			throw ErrorFactory.create("ExecutionException",
					"Cannot execute command: Cache has not been configured.", new Object[0]);
		}
		if (!(command.statement instanceof CacheStatement)) {
			return JdbcFactory.createEmptyResultSet();
		}
		final CacheStatement caching = (CacheStatement) command.statement;
		if (caching.query == null && !caching.isTransactionCommand() && !caching.isRenameCommand()) {
			throw ErrorFactory.create("ExecutionException", "Invalid query [{0}].", new Object[] { command.getText() });
		}
		if (caching.query == null || (caching.query instanceof SelectQuery)) {
			return this.executeCacheUpdate(cache, command, params, rowsAffected, true);
		}
		if (caching.query instanceof CompoundQuery) {
			return this.executeCachedQuery(cache, command, params, rowsAffected, true);
		}
		throw ErrorFactory.create("ExecutionException", "Unsupported cache query: {0}",
				new Object[] { caching.query.getSql() });
	}

	/**
	 * Runs the compound query in mode 0 under a temporary execution policy and merges each row
	 * into the target table, counting only rows the merge reports as affecting the cache. If the
	 * table does not exist nothing is written and an empty result is returned. The caller's policy
	 * is restored in the finally block on every path.
	 */
	public JdbcResultSetBase executeCachedQuery(final ResultSetSource cache, final Command command, final List<QueryParameter> params,
			final int[] rowsAffected, final boolean sync) throws Exception {
		JdbcResultSetBase output = JdbcFactory.createEmptyResultSet();
		rowsAffected[0] = -1;
		final CacheStatement caching = (CacheStatement) command.statement;
		final Command scratch = Command.fromStatement(caching.query);
		final String tableName = caching.tableName;
		this.state.setStatement(scratch);
		final ExecutionPolicy policy = this.connection.executionPolicy;
		final int queryMode = 0;
		this.connection.executionPolicy = new ExecutionPolicy(queryMode, scratch, params, this.connection);
		try {
			final JdbcResultSetBase result = this.state.execute(queryMode, params, rowsAffected);
			if (!cache.tableExists(tableName)) {
				return output;
			}
			final KeyDescriptor key = new KeyDescriptor(scratch, this.connection);
			// The unique-keys and append-only options are on when either the statement or the
			// cache's own settings enable them.
			cache.prepareTable(tableName, key, caching.uniqueKeys || cache.getCacheInfo().isUniqueKeys(), caching.appendOnly || cache.getCacheInfo().isAppendOnly(), sync ? this.connection : null);
			if (sync) {
				this.connection.beginCacheUpdate(tableName, key, false);
			}
			int affected = 0;
			while (result.moveNext()) {
				cache.mergeRow((DataRow) result);
				if (cache.getLastAffectedCount() > 0) {
					++affected;
				}
			}
			cache.endUpdate(true);
			if (sync) {
				this.connection.endCacheUpdate(tableName, true);
			}
			rowsAffected[0] = affected;
		} catch (Exception e) {
			cache.endUpdate(false);
			if (sync) {
				this.connection.endCacheUpdate(tableName, false);
			}
			throw e;
		} finally {
			this.connection.executionPolicy = policy;
		}
		return output;
	}

	/**
	 * A CACHE statement may begin, commit or roll back a named transaction, rename a table, or
	 * load a query's rows into a table; the transaction and rename steps come first. The returned
	 * result set is always empty, and the count is reported through rowsAffected.
	 */
	public JdbcResultSetBase executeCacheUpdate(ResultSetSource cache, final Command command, final List<QueryParameter> params,
			final int[] rowsAffected, final boolean sync) throws Exception {
		JdbcResultSetBase output = JdbcFactory.createEmptyResultSet();
		rowsAffected[0] = -1;
		final CacheStatement caching = (CacheStatement) command.statement;
		// Begin, commit and rollback all need a non-empty transaction id.
		if ((caching.beginTransaction || caching.commitTransaction || caching.rollbackTransaction) && (caching.transactionId == null || caching.transactionId.length() <= 0)) {
			throw ErrorFactory.create("ExecutionException", "Transaction Id was missing.", new Object[0]);
		}
		if (caching.transactionId != null && caching.transactionId.length() > 0) {
			if (caching.beginTransaction) {
				// Ids are compared upper-cased, so "t1" and "T1" name the same transaction;
				// beginning one that is already open fails.
				if (openTransactions.containsKey(caching.transactionId.toUpperCase())) {
					throw ErrorFactory.create("ExecutionException", "Transaction [{0}] is already open.",
							new Object[] { caching.transactionId });
				}
				// A transaction gets its own cache source with auto-commit off, stored under the
				// id until a commit or rollback removes it.
				final ResultSetSource newCache = this.connection.createCacheSource();
				openTransactions.put(caching.transactionId.toUpperCase(), newCache);
				newCache.inTransaction = true;
				newCache.open();
				newCache.getDatabase().setAutoCommit(false);
				return output;
			}
			// Once an id is given, the open transaction's cache replaces the cache passed in, so
			// the rest of this statement writes inside that transaction.
			cache = openTransactions.get(caching.transactionId.toUpperCase());
			if (cache == null) {
				throw ErrorFactory.create("ExecutionException", "The transaction [{0}] does not exist.",
						new Object[] { caching.transactionId });
			}
			if (caching.commitTransaction) {
				cache.getDatabase().commit();
				cache.close();
				openTransactions.remove(caching.transactionId.toUpperCase());
				return output;
			}
			if (caching.rollbackTransaction) {
				cache.getDatabase().rollback();
				cache.close();
				openTransactions.remove(caching.transactionId.toUpperCase());
				return output;
			}
		}
		// After a rename, the new name is written back into the statement, so any load that
		// follows targets the renamed table.
		if (caching.newTableName != null && caching.newTableName.length() > 0) {
			cache.renameTable(caching.tableName, caching.newTableName);
			caching.tableName = caching.newTableName;
		}
		if (caching.query == null) {
			return output;
		}
		final Command c = Command.fromStatement(caching.query);
		final String tableName = caching.tableName;
		this.state.setStatement(c);
		final ExecutionPolicy policy = this.connection.executionPolicy;
		// SCHEMA ONLY runs the source query in mode 2.
		final int queryMode = caching.schemaOnly ? 2 : 0;
		this.connection.executionPolicy = new ExecutionPolicy(queryMode, c, params, this.connection);
		final JdbcResultSetBase result = this.state.execute(queryMode, params, rowsAffected);
		final KeyDescriptor key = new KeyDescriptor(c, this.connection);
		final CacheInfo info = cache.getCacheInfo();
		// Each option is on when either the statement or the cache's settings enable it.
		final boolean isTruncate = caching.truncate || info.isTruncate();
		final boolean isAppendOnly = caching.dropExisting || info.isDropExisting();
		final boolean appendOnly = caching.appendOnly || info.isAppendOnly();
		final boolean unique = caching.uniqueKeys || info.isUniqueKeys();
		final boolean continueOnError = caching.continueOnError || info.isContinueOnError();
		boolean isFailed = false;
		int affected = 0;
		try {
			if (sync) {
				this.connection.beginCacheUpdate(tableName, key, isTruncate);
			}
			if (isAppendOnly) {
				cache.dropTable(tableName);
			}
			cache.prepareTable(tableName, key, unique, appendOnly, sync ? this.connection : null);
			if (isTruncate) {
				cache.truncate();
			}
			final StringBuilder mesg = new StringBuilder();
			// With truncate, rows are plainly inserted into the emptied table; otherwise they are
			// upserted.
			while (result.moveNext()) {
				try {
					if (isTruncate) {
						cache.insertRow((DataRow) result);
					} else {
						cache.upsertRow((DataRow) result);
					}
				} catch (Exception ex) {
					// With continueOnError, a failing row is logged under its 1-based number and
					// the loop goes on. affected counts failed rows too, and any failure still
					// raises an error after the loop, for example "Failed to cache row [3] ..."
					// when the third of five rows fails.
					if (!continueOnError) {
						throw ex;
					}
					mesg.append("Failed to cache row [").append(affected+1).append("] ").append(StringUtil.getMessage(ex))
					.append(System.getProperty("line.separator"));
				}
				affected++;
			}
			if (mesg.length() > 0) {
				throw new Exception(mesg.toString());
			}
			rowsAffected[0] = affected;
		} catch (Exception e) {
			Exception newEX = e;
			// Only the statement's own appendOnly flag, not the cache's setting, adds the partial
			// count to the error message.
			if (affected > 0 && caching.appendOnly) {
				newEX = new Exception(StringUtil.getMessage(e) + " Cache update affected: " + affected + ".");
			}
			this.connection.log("Cache failed: " + StringUtil.getMessage(newEX), 1);
			isFailed = true;
			throw newEX;
		} finally {
			// Whether the load succeeded or failed, the cache-update bracket is closed with the
			// outcome, the caller's policy is restored and the source result is closed.
			if (sync) {
				this.connection.endCacheUpdate(tableName, !isFailed);
			}
			cache.endUpdate(!isFailed);
			this.connection.executionPolicy = policy;
			result.close();
		}
		return output;
		
	}
	
	/**
	 * True when the statement's table has a cache name as SalesforceSchemaUtils classifies it; a
	 * missing statement or table name gives false.
	 */
	private boolean isCacheLoadQuery(final Command command) {
		if (command.statement == null || command.statement.tableName == null) {
			return false;
		}
		return SalesforceSchemaUtils.isCacheName(command.statement.tableName);
	}
	
	/**
	 * Same test as isCacheLoadQuery, but for temp table names.
	 */
	private boolean isCacheSyncQuery(final Command command) {
		if (command.statement == null || command.statement.tableName == null) {
			return false;
		}
		return SalesforceSchemaUtils.isTempName(command.statement.tableName);
	}

	/**
	 * Runs against the connection's configured cache without sync bookkeeping and fails if no
	 * cache is set.
	 */
	private JdbcResultSetBase executeInCache(final Command command, final int mode, final List<QueryParameter> params, final int[] rowsAffected) throws Exception {
		final ResultSetSource cache = this.connection.cache;
		if (cache == null) {
			throw ErrorFactory.create("ExecutionException",
					"Cannot execute command: Cache has not been configured.", new Object[0]);
		}
		return this.executeCacheCommand(cache, command, mode, params, rowsAffected, false);
	}

	/**
	 * Uses the connection's temp cache, or the one createTempCache returns when none is set, with
	 * sync enabled.
	 */
	private JdbcResultSetBase executeInDefaultCache(final Command command, final int mode, final List<QueryParameter> params, final int[] rowsAffected) throws Exception {
		ResultSetSource cache = this.connection.tempCache;
		if (cache == null) {
			cache = this.connection.createTempCache();
		}
		return this.executeCacheCommand(cache, command, mode, params, rowsAffected, true);
	}

	/**
	 * Normalizes the statement's table name in place, translates the command into the cache's SQL,
	 * and runs it. A synced INSERT into a missing table first creates the table. A row-returning
	 * command yields a cache-backed result set without releasing the cache; any other command
	 * returns its count and releases it. Failures are logged, the cache is released and the error
	 * is wrapped.
	 */
	public JdbcResultSetBase executeCacheCommand(final ResultSetSource cache, final Command command, final int mode,
			final List<QueryParameter> params, final int[] rowsAffected, final boolean sync) throws Exception {
		JdbcResultSetBase output = null;
		rowsAffected[0] = -1;
		final String tableName = this.normalizeTableName(command.statement.tableName);
		command.statement.tableName = tableName;
		String sql = cache.translate(Command.parse(command.toSql()));
		cache.open();
		try {
			if (sync && command.getInsert() != null && !cache.tableExists(tableName)) {
				if (!SalesforceSettings.PROPERTIES.isEnabled("flexibleschema")) {
					// Without flexible schema the table is created by a schema-only load of the
					// source table, so it gets the source's columns. It runs with sync off and its
					// own throwaway count.
					final String createSql = "CACHE SCHEMA ONLY SELECT * FROM [" + tableName + "]";
					try {
						this.executeCacheUpdate(cache, Command.parse(createSql), new ArrayList(), new int[1], false);
					} catch (Exception ex) {
						this.connection.log("Executed query: " + createSql + ". ", 1);
						this.connection.log("Temp database failed: " + StringUtil.getMessage(ex) + ".", 1);
						throw ErrorFactory.create("ExecutionException", "Unable to create the table in the temp database. Detail: {0}",
								new Object[] { StringUtil.getMessage(ex) });
					}
				} else {
					// Flexible schema: create the table from the inserted columns, numbers as double and all else as text.
					final StringBuilder createSql2 = new StringBuilder();
					final CacheDatabase dialect = cache.getDatabase();
					createSql2.append("CREATE TABLE ").append(dialect.quoteIdentifier(tableName)).append(" (");
					boolean isFirst = true;
					for (final SelectColumn column : command.getInsert().columns) {
						if (!isFirst) {
							createSql2.append(", ");
						}
						final String name = column.name;
						// For example, INSERT INTO T (Amount, Name) with a numeric Amount creates
						// T with Amount as double and Name as text.
						final String type = (column.dataType.category == DataCategory.Number) ? "double" : "text";
						createSql2.append(dialect.quoteIdentifier(name)).append(" ").append(type);
						isFirst = false;
					}
					createSql2.append(")");
					cache.executeUpdate(createSql2.toString(), new ArrayList());
				}
			}
			if (this.requiresParsing(command)) {
				final ResultSet result = cache.executeQuery(sql, mode, params);
				output = JdbcFactory.createCacheResultSet(cache, result);
			} else {
				rowsAffected[0] = cache.executeUpdate(sql, params);
				cache.release();
				output = JdbcFactory.createEmptyResultSet();
			}
		} catch (Exception ex2) {
			this.connection.log("Executed query: " + sql + ". ", 1);
			// The sync flag only chooses the log wording, separating temp-database failures from
			// cache failures.
			final String ctxMsg = sync ? "Temp database failed: " : "Cache failed: ";
			this.connection.log(ctxMsg + StringUtil.getMessage(ex2) + ".", 1);
			cache.release();
			throw ErrorFactory.wrap(ex2);
		}
		return output;
	}

	/**
	 * A statement already on a cache-named table is returned as is. Otherwise a copy of
	 * this.query's statement is pointed at the cache name, leaving the original statement
	 * unchanged.
	 */
	private Command rewriteForCache(final Command command) throws Exception {
		if (this.isCacheLoadQuery(command)) {
			return command;
		}
		if (this.query.statement == null) {
			throw ErrorFactory.create("ExecutionException",
					"Nontext commands cannot be executed in the cache.", new Object[0]);
		}
		final SqlStatement clone = this.query.statement.copy();
		clone.tableName = SalesforceSchemaUtils.toCacheName(clone.tableName);
		return Command.fromStatement(clone);
	}

	/**
	 * Uses connection.cache when AutoCache is on, otherwise a new source from the cache driver and
	 * URL. Storing it as activeCache lets a later cache read on the connection find it. The load
	 * writes to a local count array, so the executor's rowsAffected keeps the -1 set by
	 * executeCommand.
	 */
	private JdbcResultSetBase createCacheTable() throws Exception {
		ResultSetSource cache = null;
		if (this.isCacheEnabled()) {
			cache = this.connection.cache;
		} else {
			cache = new ResultSetSource(connection.getCacheDriver(), connection.getCacheUrl());
		}
		cache.owner = this.connection;
		// With a connection limit above 10, the cache source is told not to reuse its connection.
		if (connection.getConnectionLimit() > 10) {
			cache.reuseConnection = false;
		}
		connection.activeCache = cache;
		final Command command = Command.parse("CACHE WITH TRUNCATE " + this.query.getCacheTableQuery().value);
		final int[] rowsAffected = { 0 };

		final List<QueryParameter> params = (this.parameters != null) ? this.parameters : new ArrayList<>();
		return this.executeCacheUpdate(cache, command, params, rowsAffected, false);
	}

	/**
	 * Reads from connection.cache in pass-through or AutoCache mode, otherwise from the
	 * activeCache left by createCacheTable. The query always runs in mode 0 with this.parameters,
	 * whatever mode is passed. A failure to mark the table as used is ignored, while a failed
	 * query releases the cache and is wrapped.
	 */
	private JdbcResultSetBase executeFromCache(final int mode, final List<QueryParameter> params, final int[] rowsAffected) throws Exception {
		ResultSetSource cache;
		if (this.isPassThroughMode() || this.isCacheEnabled()) {
			cache = this.connection.cache;
		} else {
			cache = this.connection.activeCache;
		}
		try {
			cache.open();
			final String tableName = this.query.getCacheQuery().tableName;
			final ResultSet cachedResults = cache.executeQuery(this.query.getCacheQuery().value, 0, this.parameters);
			try {
				this.connection.touchTable(tableName);
			} catch (Exception ex) {
			}
			return JdbcFactory.createCacheResultSet(cache, cachedResults);
		} catch (Exception e) {
			cache.release();
			throw ErrorFactory.wrap(e);
		}
	}

	private boolean isPassThroughMode() {
		return this.connection.isPassThrough();
	}

	/**
	 * Refreshes metadata and runs the query against the metadata database, marking the result's
	 * metadata as not reliable; with no metadata database it returns an empty result. On failure
	 * the six asys_ tables are dropped, each drop error ignored, so they are rebuilt on the next
	 * query.
	 */
	private JdbcResultSetBase executeMetadataQuery() throws Exception {
		final ResultSetSource target = this.connection.metadataDb;
		try {
			this.connection.refreshMetadata();

			if (target != null) {
				target.open();
				CacheResultSet res = 
					(CacheResultSet) JdbcFactory.createCacheResultSet(target, target.executeQuery(this.query.getMetadataQuery().value, 0, this.parameters));
				res.setMetaDataIsReliable(false);
				return res;
			}
		} catch (Exception e) {
			// Drop the metadata tables so that they are rebuilt on the next query.
			String tableNames[] = {
					"asys_tables", "asys_tablecolumns",
					"asys_procedures", "asys_procedureparameters",
					"asys_constraints", "asys_constraintcolumns"
			};
			for (int i=0; i<tableNames.length; i++) {
				try {
					 target.dropTable(tableNames[i]);
				}catch (Exception ex) {
				}
			}

			target.release();
			throw ErrorFactory.wrap(e);
		}
		return JdbcFactory.createEmptyResultSet();

	}

	/**
	 * True for command kinds that return rows: SELECT, EXECUTE, CALL, metadata, cache reads and
	 * GETDELETED. With ParseSql off, every command is treated as returning rows.
	 */
	private boolean requiresParsing(final Command command) {
		if (!SalesforceSettings.PROPERTIES.getBoolean("ParseSql", true)) {
			return true;
		}
		return command.getSelect() != null || command.getExecute() != null || command.getCall() != null || command.getMetadataQuery() != null
				|| command.getCacheQuery() != null || command.getGetDeleted() != null;
	}

	/**
	 * Sets query, tableName and a fresh execution policy. It then reads columns from the
	 * connection or from the table's script, depending on where its metadata is found, and returns
	 * null when neither source applies.
	 */
	public List<ResultRow> getColumnInfo(Command query) throws Exception {
		List<ResultRow> columns = null;
		this.query = query;
		tableName = query.statement.tableName;
		ScriptCatalog catalog = connection.getCatalog();

		MetadataSource sourceType = SalesforceSchemaUtils.resolveMetadataSource(connection.getSchemaLocation(), catalog, tableName);

		connection.executionPolicy = new ExecutionPolicy(mode, query, parameters, connection);

		if (sourceType == MetadataSource.FROM_COLUMNS) {
			columns = connection.getColumns(tableName);
		} else if (sourceType == MetadataSource.FROM_SCRIPTINFO) {
			columns = connection.getScriptColumns(tableName);
		}
		
		return columns;
	}

	/**
	 * Same lookup as getColumnInfo, except that connection columns come in the ADO_NET_SCHEMA
	 * form.
	 */
	public List<ResultRow> getSchemaInfo(Command query) throws Exception {
		List<ResultRow> columns = null;
		this.query = query;
		tableName = query.statement.tableName;
		ScriptCatalog catalog = connection.getCatalog();

		MetadataSource sourceType = SalesforceSchemaUtils.resolveMetadataSource(connection.getSchemaLocation(), catalog, tableName);

		connection.executionPolicy = new ExecutionPolicy(mode, query, parameters, connection);

		if (sourceType == MetadataSource.FROM_COLUMNS) {
			columns = connection.getSchemaColumns(tableName, SchemaType.Kind.ADO_NET_SCHEMA);
		} else if (sourceType == MetadataSource.FROM_SCRIPTINFO) {
			columns = connection.getScriptColumns(tableName);
		}
		
		return columns;
	}

	private String normalizeTableName(final String tableName) {
		return SalesforceSchemaUtils.stripTableSuffix(tableName);
	}

	/**
	 * True only for SELECTs whose table name starts with "sys_", case-insensitive.
	 */
	public static boolean isSystemTable(final Command command) {
		boolean isSystem = false;
		if (command.getSelect() != null) {
			isSystem = command.getSelect().tableName.toLowerCase().startsWith("sys_");
		}
		return isSystem;
	}

}
