/*
 * Runs a parsed Command against an InternalConnection and turns the outcome into a JDBC result
 * set. execute first checks the connection and the read-only rule, then sets tableName. CREATE and
 * DROP TABLE go to the sys_tables resource, procedure and unparsed commands go to a ColumnQuery,
 * and SELECTs on script tables go to executeSystemQuery. Everything else goes through buildResult.
 * runQuery is the shared core: it picks the resource and call type, turns the statement's column
 * values and WHERE equalities into a Hashtable request, executes it and returns rows.
 * setConnection and setStatement must come before execute, and setStatement must come after
 * setCommandType, which clears the statement.
 */
package SylaVik;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class QueryExecutor2 {

	/**
	 * The parsed command every step reads; execute expects it to be set.
	 */
	private Command        statement;
	private InternalConnection     connection   = null;
	private int            timeout      = 60;
	/**
	 * Compared against 1, a table command, and 4, a stored procedure call; other values take the
	 * non-table branches.
	 */
	private int            commandType  = 1;
	/**
	 * Set by execute before runQuery, buildResult or ColumnQuery read it.
	 */
	private String         tableName    = null;
	private int            rowOffset    = 1;
	/**
	 * When false, the command text itself is the resource name and runQuery sends no request
	 * parameters.
	 */
	private boolean        parseSql     = true;
	public static final String ROWS_NEXT    = "rows@next";

	/**
	 * parseSql defaults to the ParseSql setting, or true when that setting is absent.
	 */
	public QueryExecutor2() {
		parseSql = SalesforceSettings.PROPERTIES.getBoolean("ParseSql", true);
	}

	public void setStatement(Command value) {
		statement = value;
	}

	public int getCommandType() {
		return commandType;
	}

	/**
	 * Clears the statement, so setStatement must be called afterwards.
	 */
	public void setCommandType(int value) {
		commandType = value;
		statement = null;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int value) {
		timeout = value;
	}

	public InternalConnection getConnection() {
		return connection;
	}

	public void setConnection(InternalConnection value) {
		connection = value;
	}

	/**
	 * Bit 8 of behavior asks for a single row. updateCount is a one-element out array, and -1
	 * means no update count. The connection must be set and open, or checkConnection throws.
	 */
	public JdbcResultSetBase execute(int behavior, List<QueryParameter> parameters, int[] updateCount) throws Exception {
		checkConnection();
		// Only SELECT passes on a read-only connection, and only when SQL is parsed; with parseSql
		// off the statement shape is not checked.
		if(((connection.getBooleanProperty("readonly", false)) && ((parseSql) && ((statement.getSelect() == null))))) {
			throw ErrorFactory.create("ExecuteException", "The read-only datasource supports only SELECT queries.", new Object[0]);
		}
		tableName = getTableName();
		// Stays -1 for queries; only buildResult's non-query paths overwrite it.
		updateCount[0] = -1;
	
		// behavior flag 8 requests a single row
		boolean isSingleRow = false;
		if((behavior & 8) != 0) {
			isSingleRow = true;
		}
	
		// EXECUTE and CALL both count as procedures and are routed to the column-query path below.
		boolean isProcedure = (statement.getExecute() != null) || (statement.getCall() != null);
	
		// DDL returns an empty result set and leaves updateCount at -1.
		if(statement.getCreateTable() != null) {
			createTable();
			return JdbcFactory.createEmptyResultSet();
		}
	
		if(statement.getDropTable() != null) {
			dropTable();
			return JdbcFactory.createEmptyResultSet();
		}
	
		// Rows come from runQuery, and ColumnQuery shapes them by the SELECT's column names, which
		// is '*' for non-table commands.
		if(((statement.statement == null) || (isProcedure)) && (parseSql)) {
			List<String> colnames = getSelectColumns();
			List<ResultRow> rows = runQuery(isSingleRow, parameters);
			updateCount[0] = -1;
	
			ColumnQuery cq = new ColumnQuery(tableName, colnames, rows, connection);
			return cq.execute();
		}
	
		// a script's table: its rows, the WHERE's equalities its inputs (QueryExecutor's temp database applies the query)
		if(statement.getSelect() != null && connection.isScriptTable(tableName)) {
			return connection.executeSystemQuery(statement, parameters);
		}

		// Ordinary SELECT, DML, DELETE BY and deleted-record queries end here, as does every
		// command when parseSql is false.
		return buildResult(isSingleRow, behavior, parameters, updateCount);
	}
	
	void setParseSql(boolean value) {
		parseSql = value; 	
	}
	
	boolean isParseSql() {
		return parseSql;
	}

	/**
	 * Allowed only when the first info row of sys_tables.rsd lists a 'post' method
	 * (case-insensitive substring), so that resource must return at least one row. If the table
	 * already exists, IF NOT EXISTS makes this return silently; otherwise it is an error.
	 */
	private void createTable() throws Exception {
		String resName = "sys_tables.rsd";
		List<ResultRow> rows = connection.getScriptInfo(resName, true);
		ResultRow row = rows.get(0);
		String methods = row.getValue("info:methods");
		if(((methods == null) || (!methods.toLowerCase().contains("post"))))
		{
			throw ErrorFactory.create("ExecuteException", "The query cannot be executed: [CREATE TABLE] is not supported.", new Object[0]);
		}

		CreateTableStatement ct = statement.getCreateTable();
		// Any listed object with this name counts as existing.
		List<ResultRow> trows = connection.listObjects(TableType.ST_TABLE , ct.tableName);
		if(trows.size() > 0) {
			if(((ct.ifNotExists))) {
				return;
			} else {
				throw ErrorFactory.create("ExecuteException", "The table [{0}] already exists.", new Object[] { ct.tableName });
			}
		}

		// The request carries only the table name, under the key 'table'.
		Hashtable query = new Hashtable();
		query.put("table", ct.tableName);
		// method 1 creates the table
		connection.execute(resName, query, 1, CallType.CALL_TABLE_DATA);
		return;
	}

	/**
	 * Mirrors createTable, but requires a 'delete' method. A missing table returns silently under
	 * IF EXISTS and is an error otherwise.
	 */
	private void dropTable() throws Exception {
		String resName = "sys_tables.rsd";
		List<ResultRow> rows = connection.getScriptInfo(resName, true);
		ResultRow row = rows.get(0);
		String methods = row.getValue("info:methods");
		if(((methods == null) || (!methods.toLowerCase().contains("delete"))))
		{
			throw ErrorFactory.create("ExecuteException", "The query cannot be executed: [DROP TABLE] is not supported.", new Object[0]);
		}

		DropTableStatement dt = statement.getDropTable();
		List<ResultRow> trows = connection.listObjects(TableType.ST_TABLE , dt.tableName);
		if(trows.size() <= 0) {
			if((dt.ifExists)) {
				return;
			}
			throw ErrorFactory.create("ExecuteException", "The table [{0}] does not exist.", new Object[] { dt.tableName });
		}

		Hashtable query = new Hashtable();
		query.put("table", dt.tableName);
		// method 3 removes the table
		connection.execute(resName, query, 3, CallType.CALL_TABLE_DATA);
	}

	/**
	 * Call type starts as table data. A parsed stored-procedure command becomes an operation call
	 * unless a listed stored procedure has the same name, ignoring case; in that case it stays a
	 * table-data call and goes through resource-name resolution.
	 */
	private List<ResultRow> runQuery(boolean isSingleRow, List<QueryParameter> commandParams) throws Exception {
		connection.prepare();
	
		CallType callType = CallType.CALL_TABLE_DATA;
		String tname = tableName;
		// The reduced name is used both for resolution and for the optional Table parameter.
		if(SalesforceSchemaUtils.isDeletedName(tname)) {
			tname = SalesforceSchemaUtils.stripTableSuffix(tname);
		}
	
		String resourceName = tname;
		// True for table commands that are not EXECUTE; it is passed to resolveResourceName.
		boolean isSchema = ((commandType == 1) && (statement.getExecute() == null));
	
		// A one-element array so resolveResourceName can report whether the table name must also
		// be sent as a 'Table' request parameter.
		Boolean[] addIsdeleted = new Boolean[] { false };
	
		// command type 4 is a stored procedure call
		if((parseSql) && ((commandType == 4) || (statement.getExecute() != null))) {
			callType = CallType.CALL_OPERATION;
			List<ResultRow> procedures = connection.listAllObjects(TableType.ST_STORED_PROCEDURE);
			for(ResultRow row : procedures) {
				String name = row.getValue("TableName");
				if((name != null) && (name.equalsIgnoreCase(tname))) {
					callType = CallType.CALL_TABLE_DATA;
					break;
				}
			}
		}
	
		// Operation calls keep the plain table name as the resource name.
		if(callType != CallType.CALL_OPERATION) {
			resourceName = connection.resolveResourceName(tname, isSchema, addIsdeleted);
		}
	
		// Stays null when parseSql is false, so the resource is called without parameters.
		Hashtable query = null;
		// 0 select, 1 insert, 2 update, 3 delete, 4 delete by
		int restMethod = 0;
	
		if(parseSql) {
			if((commandType != 4) && (statement.getExecute() == null)) {
				query = new Hashtable();
				// A table command must carry a parsed SQL statement to bind values from.
				if(statement.statement == null) {
					throw ErrorFactory.create("ConnectionException", "Invalid statement for the command type specified.", new Object[0]);
				}
	
				if(addIsdeleted[0]) {
					query.put("Table", tname);
				}
	
				// UPDATE is checked before INSERT/UPSERT, DELETE and DELETE BY or deleted-record
				// queries; a statement matching none keeps 0, select.
				if(statement.getUpdate() != null) {
					restMethod = 2;
				} else if (statement.getInsert() != null || statement.getUpsert() != null) {
					restMethod = 1;
				} else if (statement.getDelete() != null) {
					restMethod = 3;
				} else if((statement.getDeleteBy() != null) || (statement.getGetDeleted() != null)) {
					restMethod = 4;
				}
				validateStatement(query, statement.statement, commandParams, restMethod);
			} else {
				// EXEC arguments replace the caller's parameter list. A leading '@' is dropped
				// from each name, and an argument that refers to a parameter takes that
				// parameter's bound value. For example, EXEC p @a = @x with x bound to 5 gives a =
				// 5. An unknown reference is an error.
				if (statement.getExecute() != null) {
					List<QueryParameter> reParams = new ArrayList<QueryParameter>();
					for(SelectColumn column : statement.getExecute().columns) {
						String paramName= column.name;
						Object paramValue = column.value.text;
						if(paramName.startsWith("@")) {
							paramName = paramName.substring(1);
						}
						if(column.value.isParameter()) {
							QueryParameter parameter = DataUtils.findItem(commandParams, column.value.text);
							if(parameter == null) { // non-existent parameter
								throw ErrorFactory.create("CommandException", "Unable to bind the parameter: {0}.", new Object[] {column.value.text });
							}
							paramValue = parameter.value;
						}
						reParams.add(new QueryParameter(paramName, paramValue));
					}
					commandParams = reParams;
				}
				// Names starting with 1 to 9 are zero-based positions in the input-parameter list,
				// and the parameter object is renamed in place to that input's info:name. For
				// example, '@2' becomes the name of the third input. Positions past the end, or
				// names such as '1a' that fail to parse, keep their name.
				List<ResultRow> columns = connection.getInputParameters(tableName);
				for(QueryParameter param : commandParams) {
					String pName = param.name;
					if((pName != null) && (pName.length() > 0)) {
						if(pName.startsWith("@")) {
							pName = pName.substring(1);
						}
						int nameIndex = -1;
						// numeric parameter names refer to the parameter position
						if((pName.length() > 0) && (pName.charAt(0) >= '1') && (pName.charAt(0) <= '9')) {
							try {
								nameIndex = Integer.parseInt(pName);
								if(nameIndex < columns.size()) {
									ResultRow column = columns.get(nameIndex);
									String colName = column.getValue("info:name");
									param.name = colName;
								}
							} catch(Exception ex) {
								
							}
						}
							
					}
				}
				query = buildParamTable(commandParams);
			}
		}
		// For procedure commands, sys_call.rsd replaces the resource when it exists at the
		// connection location or in the resource provider. Either way, the resource name becomes
		// its full path under the location.
		if(commandType == 4) {
			String resName = "sys_call.rsd";
			if(StringUtil.fileExists(StringUtil.combinePath(connection.getLocation(), resName)) || connection.getResourceProvider().exists(resName)) {
				resourceName = StringUtil.combinePath(connection.getLocation(), resName);
			}		
		}
	
		// Returns an empty list before anything is sent.
		if(connection.skipExecution) {
			return new ArrayList<ResultRow>();
		}
	
		// A serialized operation description registered under this resource name is executed in
		// place of calling the resource by name.
		OperationInfo resourceInfo = null;
		if((SalesforceSettings.EXTRA_REGISTRY != null) && (SalesforceSettings.EXTRA_REGISTRY.containsKey(resourceName))) {
			resourceInfo = (OperationInfo) StreamUtil.deserialize(SalesforceSettings.EXTRA_REGISTRY.get(resourceName));
		}
		Vector rows;
		if(resourceInfo == null) {
			rows = connection.execute(resourceName, query, restMethod, callType);
		} else {
			rows = connection.executeOperation(resourceInfo, query, restMethod, callType);
		}
		// Only a select on a non-operation call that returned rows passes its last row to
		// storeNextPage, along with the request and the connection's paging info.
		if((rows.size() > 0) && (callType != CallType.CALL_OPERATION) && (restMethod == 0)) {
			connection.storeNextPage((ResultRow) rows.get(rows.size() - 1), query, resourceName, connection.pagingInfo);
		}
	
		// Trimming runs after the paging row is stored, so paging sees the full row set.
		if((isSingleRow) && (rows.size() > 1)) {
			Vector rows1 = new Vector();
			rows1.add(rows.get(0));
			rows = rows1;
		}
	
		return RowFactory.toList(rows);
	}

	/**
	 * Pairs with a null name or a null value are skipped. Values are stored as strings, and a
	 * later duplicate name overwrites an earlier one.
	 */
	@SuppressWarnings("unchecked")
	private Hashtable buildParamTable(List<QueryParameter> commandParams) {
		Hashtable paramTable = new Hashtable();
		for(int i = 0; i < commandParams.size(); i++) {
			QueryParameter p = commandParams.get(i);
			String name = p.name;
			Object value = p.value;
			if((name != null) && (value != null)) {
				paramTable.put(name, StringUtil.valueToString(value));
			}
		}
		return paramTable;
	}

	/**
	 * Adds assigned column values and then WHERE equalities to query. INSERT, UPDATE or DELETE fed
	 * by a source query binds nothing. Schemas and raw columns of the main table and each joined
	 * table are keyed by the lower-cased table name. With flexibleschema enabled, a failure to
	 * load them is ignored and the schema checks below are skipped.
	 */
	@SuppressWarnings("unchecked")
	private void validateStatement(Hashtable query, SqlStatement statement, List<QueryParameter> parameters, int restMethod) throws Exception {
		boolean hasAffectedRows = statement instanceof InsertStatement && ((InsertStatement)statement).getSourceQuery() != null;
		hasAffectedRows |= statement instanceof UpdateStatement && ((UpdateStatement)statement).getSourceQuery() != null;
		hasAffectedRows |= statement instanceof DeleteStatement && ((DeleteStatement)statement).getSourceQuery() != null;
	
		if(hasAffectedRows) {
			return;
		}
	
		Hashtable keyTable = new Hashtable();
		Hashtable props = new Hashtable();
	
		boolean flexibleSchema = SalesforceSettings.PROPERTIES.isEnabled("flexibleschema");
	
		List<ResultRow> schema = null;
		try 
		{
			schema = connection.getSchema(statement.tableName, SchemaType.Kind.ADO_NET_SCHEMA, false, false);
			keyTable.put(statement.tableName.toLowerCase(), schema);
			props.put(statement.tableName.toLowerCase(), connection.getRawColumns(statement.tableName));
			if(statement.joins.size() > 0) {
				for(JoinClause table : statement.joins) {
					List<ResultRow> refSchema = connection.getSchema(table.tableName, SchemaType.Kind.ADO_NET_SCHEMA, false, false);				
					keyTable.put(table.tableName.toLowerCase(), refSchema);
					props.put(table.tableName.toLowerCase(), connection.getRawColumns(table.tableName));
				}
			}
		} catch(Exception ex) {
			if(!flexibleSchema) {
				throw ex;
			}
		}
	
		// Selects bind no column values. For updates without flexible schema, each assigned column
		// is first checked for being read-only. Binding uses amend mode, so a column given twice
		// collects a list.
		if((statement.columns != null) && (restMethod != 0)) {
			for(SelectColumn column : statement.columns) {
				if(((restMethod == 2) && (!flexibleSchema))) checkReadOnlyColumn(column, (List)keyTable.get(statement.tableName.toLowerCase()));
				if((column.value.text != null) && (column.source == ValueSource.Column)) {
					bindColumnValue(query, column.name, column.value, parameters, keyTable, props, true);
				}
			}
		}

		SettingsStore ps = SalesforceSettings.PROPERTIES;
		// UPDATE and DELETE must name every key column in WHERE unless AllowUpdateWithoutKey is
		// enabled. usedKeys collects the distinct key columns matched. For example, a table keyed
		// by Id and Sub with WHERE Id = 1 matches 1 of 2 keys and fails.
		boolean enableUpdateNoKey = ps.isEnabled("AllowUpdateWithoutKey");
		if(statement.where != null) {
			if((restMethod != 2) && (restMethod != 3)) {
				bindWhereClause(query, statement.where, parameters, keyTable, props);
			} else {
				String optionName = "AllowNonKeyColumnInWhereClause";
				// only key columns are bound unless non-key columns are explicitly allowed
				boolean simpleKey = ps.getString(optionName).equals("") || !ps.isEnabled(optionName);
				Hashtable usedKeys = new Hashtable();
				bindWhereExpression(query, statement.where, parameters, keyTable, props, simpleKey, usedKeys);
	
				if(!flexibleSchema) {
					schema = (List)keyTable.get(statement.tableName.toLowerCase());
					int keyCount = 0;
					for(ResultRow column : schema) {
						if(StringUtil.parseBoolean(column.getValue("ISKEY"), false)) {
							keyCount++;
						}
					}
	
					if((!enableUpdateNoKey) && (((usedKeys.size() == 0) || (usedKeys.size() != keyCount)))) {
						throw ErrorFactory.fromCode(405);
					}
				}
			}
		} else if((!enableUpdateNoKey) && ((restMethod == 2) || (restMethod == 3))) {
			// With no WHERE clause at all, UPDATE and DELETE fail unless AllowUpdateWithoutKey is
			// enabled.
			throw ErrorFactory.fromCode(405);
		}	
	}

	/**
	 * Stops at the first schema row whose COLUMN_NAME matches. That column is rejected if it is
	 * read-only, unless allowupdatereadonlycolumns is set. An empty or missing ISREADONLY counts
	 * as writable, and a column with no matching row passes.
	 */
	private void checkReadOnlyColumn(SelectColumn column, List<ResultRow> columns) throws Exception {
		boolean allowReadOnlyColumns = connection.getBooleanProperty("allowupdatereadonlycolumns", false);
		for(ResultRow schemaColumn : columns) {
			String colName= schemaColumn.getValue("COLUMN_NAME");
			String readOnlyVal = schemaColumn.getValue("ISREADONLY");
			boolean isReadOnly = false;
			if((readOnlyVal != null) && (readOnlyVal.length() > 0)) {
				isReadOnly = BooleanParser.parseBoolean(readOnlyVal);
			}
			if((CodecUtil.namesEqual(column.name, colName))) {
				if((isReadOnly) && (!allowReadOnlyColumns)) {
					throw ErrorFactory.create("ReadOnlyException", "Column [{0}] could not be updated. This column is read-only.", new Object[] { column.name });
				}
				break;
			}
		}
	}

	/**
	 * No key tracking: usedKeys is null and simpleKey is false, so every identifier condition is
	 * bound.
	 */
	@SuppressWarnings("unchecked")
	private void bindWhereClause(Hashtable query, Condition whereClause, List<QueryParameter> parameters, Hashtable keyTable, Hashtable props) throws Exception {
		bindWhereExpression(query, whereClause, parameters, keyTable, props, false, null);
	}

	/**
	 * Walks the condition tree depth first, left branch before right. Only leaves whose left side
	 * is an identifier without a function are considered.
	 */
	@SuppressWarnings("unchecked")
	private void bindWhereExpression(Hashtable query, Condition whereClause, List<QueryParameter> parameters, Hashtable keyTable, Hashtable props, boolean simpleKey, Hashtable usedKeys) throws Exception {
		boolean flexibleSchema = SalesforceSettings.PROPERTIES.isEnabled("flexibleschema");
		if(whereClause instanceof SimpleCondition) {
			SimpleCondition valueExpr = (SimpleCondition) whereClause;
			if((valueExpr.left.type == TokenType.Identifier) && (valueExpr.function == null)) {
				// A parameter on the left becomes a literal token of its value: Number, Bool,
				// quoted Str, or NULL for a null value. That token is no longer an identifier, so
				// the later identifier check does not bind it.
				if(valueExpr.left.isParameter()) {
					QueryParameter param = findParameter(parameters, valueExpr.left.text);
					if(param.value == null) {
						valueExpr.left = SqlToken.NULL;
					} else {
						if(DataUtils.isNumber(param.value)) {
							valueExpr.left = new SqlToken(param.value + "", TokenType.Number);
						} else if(param.value instanceof Boolean) {
							valueExpr.left = new SqlToken(param.value + "", TokenType.Bool);
						} else {
							valueExpr.left = new SqlToken(param.value + "", true, TokenType.Str);
						}
					}
				}
				// The name is matched against the main table's schema. A matching key column is
				// recorded in usedKeys under its lower-cased name. Under simpleKey, a non-key or
				// unknown column returns here unbound.
				if((!flexibleSchema) && (usedKeys != null)) {
					boolean isValidKey = false;
					List<ResultRow> columns = (List)keyTable.get(statement.statement.tableName.toLowerCase());
					for(ResultRow column : columns) {
						String name = SalesforceSchemaUtils.getColumnName(column);
						if(!CodecUtil.namesEqual(valueExpr.left.text, name)) {
							continue;
						}
						isValidKey = SalesforceSchemaUtils.isKey(column);
						if(isValidKey) {
							usedKeys.put(name.toLowerCase(), 1);
						}
						break;
					}
					if((simpleKey) && (!isValidKey)) return;
				}
				if(valueExpr.left.type == TokenType.Identifier) {
					bindColumnValue(query, valueExpr.left.text, valueExpr.right, parameters, keyTable, props, false);
				}
			}
		} else {
			// Any condition that is not a simple one is treated as compound, and both branches are
			// bound whatever operator joins them.
			CompoundCondition binNode = (CompoundCondition) whereClause;
			bindWhereExpression(query, binNode.left, parameters, keyTable, props, simpleKey, usedKeys); 
			bindWhereExpression(query, binNode.right, parameters, keyTable, props, simpleKey, usedKeys); 
		}
	}

	/**
	 * Validates the column against its table's schema, maps it to an internal name when
	 * UseInternalName is on, and stores the value. amendToQueryString decides whether a repeated
	 * column overwrites or collects its values.
	 */
	@SuppressWarnings("unchecked")
	private void bindColumnValue(Hashtable query, String columnName, SqlToken sqlValue, List<QueryParameter> parameters, Hashtable keyTable, Hashtable props, boolean amendToQueryString) throws Exception {
		String table = statement.statement.tableName.toLowerCase(); 
		boolean flexibleSchema = SalesforceSettings.PROPERTIES.isEnabled("flexibleschema");
		List<ResultRow> keys = null;
		List<ResultRow> origColumns = null;
		
		if(!flexibleSchema) {
			keys = (List)keyTable.get(table);
			origColumns = (List)props.get(table);
			// A qualified name 'x.Col' switches the lookup to table x. If x appears as a value in
			// the statement's alias map, the key of that entry is used instead.
			int tableSepPos = columnName.indexOf('.');
			if(tableSepPos > -1) {
				table = columnName.toLowerCase().substring(0, tableSepPos);
				// resolve a table alias to the table it stands for
				Enumeration aliases = statement.statement.aliases.keys();
				while(aliases.hasMoreElements()) {
					String alias = (String)aliases.nextElement();
					if(statement.statement.aliases.get(alias).equalsIgnoreCase(table)) {
						table = (alias).toLowerCase();
						break;
					}
				}
				keys = (List)keyTable.get(table);
				origColumns = (List)props.get(table);
			}
			SalesforceSchemaUtils.validateColumns(columnName, keys, origColumns);
		}
				
		String fullColumnName = columnName;
		// The '#' suffix is dropped before matching. An empty or missing InternalColumnName keeps
		// the name as written.
		boolean useInternalName = SalesforceSettings.PROPERTIES.isEnabled("UseInternalName");
		if(useInternalName) {
			List<ResultRow> schema = connection.getSchemaOfKind(table, SchemaType.Kind.SYS_SCRIPT_SCHEMA);
			String name = stripHashSuffix(columnName);
			for(ResultRow column : schema) {
				if (CodecUtil.namesEqual(name, SalesforceSchemaUtils.getColumnName(column))) {
					fullColumnName = column.getValue("InternalColumnName");
					if ((fullColumnName == null) || (fullColumnName.length() <= 0)) {
						fullColumnName = columnName;
						break;
					}
					break;
				}
			}
		}
	
		// A parameter is stored only when it has a non-null value and its written column name is
		// not already in the request.
		if(sqlValue.isParameter()) {
			QueryParameter param = findParameter(parameters, sqlValue.text);
			if((param != null) && (param.value != null) && (!query.containsKey(columnName))) {
				putParameter(query, fullColumnName, StringUtil.valueToString(param.value), amendToQueryString);
			}
		} else if(sqlValue instanceof ValueList) {
			// IN (...): its values, comma-separated
			String values = "";
			// For example, IN (1, @p) with p = 'x' gives '1,x'. A reference that matches no
			// parameter contributes its own text.
			for(int i = 0; i < ((ValueList)sqlValue).size(); i++) {
				SqlToken value = ((ValueList)sqlValue).get(i);
				QueryParameter param = value.isParameter() ? findParameter(parameters, value.text) : null;
				values += (i > 0 ? "," : "") + (param != null ? StringUtil.valueToString(param.value) : value.text);
			}
			putParameter(query, fullColumnName, values, amendToQueryString);
		} else if(sqlValue.type != TokenType.Null) {
			if(!flexibleSchema) {
				sqlValue.text = convertValueType(keys, columnName, sqlValue.text);
			}
			putParameter(query, fullColumnName, sqlValue.text, amendToQueryString);
		}
	}

	/**
	 * Rewrites values of double and decimal columns by parsing them and formatting them back with
	 * valueToString. Decimal parsing yields a BigDecimal with no limit on fraction digits. Empty
	 * values, a missing schema, other types and values that fail to parse come back unchanged.
	 */
	private String convertValueType(List<ResultRow> columns, String name, String value) { 
		if ((value == null) || (value.length() <= 0) || (columns == null) || (columns.size() <= 0))
			return value;
		String type = findColumnProperty(columns, name, "TYPE_NAME");
		String nvalue = value;
		if("double".equals(type)) {
			try {
				nvalue = StringUtil.valueToString(Double.valueOf(Double.parseDouble(nvalue)));
			} catch(Exception ex) {
				
			}
		} else if ("decimal".equals(type)) {
			try {
				DecimalFormat formatter = new DecimalFormat();			
				formatter.setMaximumFractionDigits(Integer.MAX_VALUE);
				formatter.setParseBigDecimal(true);
				nvalue = StringUtil.valueToString(formatter.parse(nvalue));
			} catch(Exception ex) {
				
			}
		}
	
		return nvalue;
	}

	/**
	 * Any 'table.' prefix is stripped and the name is matched case-insensitively. No match, or any
	 * exception, gives ''.
	 */
	@SuppressWarnings("unchecked")
	private String findColumnProperty(List<ResultRow> columns, String name, String propName) {
		try {
			int separatorPos = name.indexOf('.');
			if (separatorPos > -1) {
				name = name.substring(separatorPos + 1);
			}
			for(ResultRow column : columns) {
				if(name.equalsIgnoreCase(SalesforceSchemaUtils.getColumnName(column))) {
					return column.getValue(propName);
				}
			}
			return "";
		} catch(Exception ex) {
			return "";
		}
	}

	/**
	 * The key is the name without its '#' suffix. With amend off the value always overwrites. With
	 * amend on, repeats build a list: values 1 and then 2 for column a give [1, 2].
	 */
	@SuppressWarnings("unchecked")
	private void putParameter(Hashtable query, String columnName, String value, boolean amendToQueryString) {
		columnName = stripHashSuffix(columnName);
		if(!((query.containsKey(columnName))) || (!amendToQueryString)) {
			query.put(columnName, value);
		} else {
			// repeated columns collect their values in a list
			Object queryValue = query.get(columnName);
			if(queryValue instanceof List) {
				((List)queryValue).add(value);
			} else {
				String first = (String) queryValue;
				query.remove(columnName);
				List<String> valueList = new ArrayList<String>();
				valueList.add(first);
				valueList.add(value);
				query.put(columnName, valueList);
			}
		}
	}

	/**
	 * 'Name#2' gives 'Name'; text without '#' is returned unchanged.
	 */
	private String stripHashSuffix(String value) {
		if(value.contains("#")) {
			return value.substring(0, value.indexOf('#'));
		} else 
			return value;
	}

	@SuppressWarnings("unchecked")
	private QueryParameter findParameter(List<QueryParameter> parameters, String name) {
		return DataUtils.findItem(parameters, name);  		
	}

	private JdbcResultSetBase buildResult(boolean isSingleRow, int behavior, List<QueryParameter> parameters, int[] updateCount) throws Exception {
		JdbcResultSetBase resultSet = null;
		List<ResultRow> rows = null;
	
		if(SalesforceSettings.PROPERTIES.isEnabled("ResultsIncludeSchema")) {
			rows = runQuery(isSingleRow, parameters);
			if((!((rows.size() > 0) && (rows.get(0).getValue("@isnonquery") != null)))) {
				resultSet = new ListResultSet(rows, statement, connection);
			} else {
				this.connection.setLastResult(tableName, rows);
				updateCount[0] = BooleanParser.parseInt(rows.get(0).getValue("affectedrows"));
				resultSet = new GeneralDescription(new String[0], new ColumnDescriptor[0], connection);
			}
			return resultSet;
		}
	
		// DML path: rows are typed by the table's column or script schema, whichever
		// resolveMetadataSource picks. Cached data for the table is invalidated, the rows become
		// the last result, and the update count is set to 1.
		if((statement.getSelect() == null)
				&& (statement.getDeleteBy() == null) && (statement.getGetDeleted() == null)) {
			List<ResultRow> schema = null;
			rows = runQuery(isSingleRow, parameters);
			schema = new ArrayList<ResultRow>();		
			MetadataSource metadataSource = SalesforceSchemaUtils.resolveMetadataSource(connection.getLocation(), connection.getResourceProvider(), tableName); 
			if(metadataSource == MetadataSource.FROM_COLUMNS) {
				schema = connection.getColumns(tableName);
			} else if(metadataSource == MetadataSource.FROM_SCRIPTINFO) {
				schema = connection.getScriptColumns(tableName);
			}
			connection.applySchema(rows, schema);
			connection.convertRows(rows, schema);
			if(connection.cache != null) {
				connection.cache.invalidate(tableName);
			}
			connection.setLastResult(tableName, rows);
			updateCount[0] = 1;
			resultSet = new GeneralDescription(new String[0], new ColumnDescriptor[0], connection);
		} else {
			List<ResultRow> schema = new ArrayList<ResultRow>();
			rows = new ArrayList<ResultRow>();
			Hashtable props = new Hashtable();
	
			// Schemas for the main table and any joined tables are keyed by the lower-cased name;
			// deleted-record queries load none.
			if((tableName != null) && (tableName.length() > 0) && (statement.getGetDeleted() == null)) {
				schema = connection.getTableSchema(tableName, 0);
				props.put(tableName.toLowerCase(), schema);
				if((statement.getSelect() != null) && (statement.getSelect().joins.size() > 0)) {
					for(JoinClause table : statement.getSelect().joins) {
						props.put(table.tableName.toLowerCase(), connection.getTableSchema(table.tableName, 0));
					}
				}
			}
	
			// A lone SCOPE_IDENTITY() formula with no table returns the connection's last identity
			// rows, or an empty result when there are none.
			if(tableName.equals("") 
					&& (statement.getSelect() != null) 
					&& (statement.getSelect().columns.size() == 1) 
					&& ((statement.getSelect().columns.get(0) instanceof FormulaField))
					&& (statement.getSelect().columns.get(0).name.toUpperCase().equals("SCOPE_IDENTITY"))
					) {
				rows = connection.getLastIdentity();
				if(rows == null) {
					return JdbcFactory.createEmptyResultSet();
				}
			} else if(statement.getDeleteBy() != null) {
				// The comma-separated DELETEBY column names from the first returned row are
				// appended to the clause's columns.
				rows = runQuery(isSingleRow, parameters);
				DeleteByClause deleteBy = statement.getDeleteBy();
				if(rows.size() > 0) {
					String deleteByColumns = rows.get(0).getValue("DELETEBY");
					if((deleteByColumns != null) && (deleteByColumns.length() > 0)) {
						for(String token : StringUtil.split(deleteByColumns, true, ",")) {
							deleteBy.columns.add(new SelectColumn(token));
						}
					}
				}
			} else if ((behavior != 2) || (schema.size() == 0)) {
				// behavior 2 with a known schema needs no rows
				if((statement.getSelect() != null) && statement.getSelect().prefetch) {
					// The initial rows serve a prefetch SELECT when the first row has every
					// selected column. A missing column turns prefetch off, takes the WHERE from
					// createStatement's template, and runs the full query. With behavior 2 and a
					// known schema, rows stay empty.
					rows = connection.getInitialRows(tableName);
					if((rows != null) && (rows.size() > 0)) {
						boolean requiresFullScan = false;
						ResultRow initRow = rows.get(0);
						for(SelectColumn sc : statement.getSelect().columns) {
							if(initRow.getValue(sc.name) == null) {
								requiresFullScan = true;
								break;
							}
						}
						if(requiresFullScan) {
							statement.getSelect().prefetch = false;
							Command statementTemplate = createStatement(tableName, schema, initRow);
							statement.getSelect().where = statementTemplate.getSelect().where;
							rows = runQuery(isSingleRow, parameters);
						}
					}
				} else {
					rows = runQuery(isSingleRow, parameters);
				}
			}
	
			// The result gets the rows, the per-table schemas, the statement and the connection,
			// and then the parameters and the connection's result properties.
			resultSet = new QueryResult(rows, props, statement, connection);
			((QueryResult) resultSet).parameters = parameters;
			resultSet.properties = connection.resultProperties;
		}
		return resultSet;
	}

	private Command createStatement(String tableName, List<ResultRow> rows,	ResultRow row) {
		return null;
	}

	/**
	 * Table commands list the SELECT's column names, which is empty without a SELECT; EXECUTE and
	 * other command types give ['*'].
	 */
	@SuppressWarnings("unchecked")
	private List<String> getSelectColumns() {
		List<String> fields = new ArrayList<String>();
	
		if((commandType == 1) 
				&& (statement.getExecute() == null)) {
			SelectQuery selectStatement = statement.getSelect();
			if(selectStatement != null) {
				for(SelectColumn column : selectStatement.columns) {
					fields.add(column.name);
				}
			}
		} else {
			fields.add("*");
		}
		return fields;
	}

	/**
	 * The raw command text is the name when parsing is off, or for non-table commands other than
	 * CALL. Otherwise the parsed statement's table name is used.
	 */
	private String getTableName() {
		if(!parseSql) {
			return statement.getText();
		}
		if((commandType != 1) && (statement.getExecute() == null)) {
			if(statement.getCall() != null) {
				return statement.statement.tableName;
			}
			return statement.getText();
		}
		return statement.statement.tableName;
	}

	/**
	 * A missing connection and a closed connection raise different coded errors.
	 */
	private void checkConnection() throws Exception {
		if (connection ==  null)
			throw ErrorFactory.fromCode(240);
		if(!connection.isOpen())
			throw ErrorFactory.fromCode(201);
	}

}
