/*
 * Implements JDBC DatabaseMetaData by answering catalog queries with result sets built by
 * JdbcFactory and fixed answers for every capability question. The listing methods go through
 * connection(), which calls useSettings before returning the internal connection. They read
 * tables, views and stored procedures from listObjects, procedure inputs and outputs from
 * readScriptInfo, and table columns from getTableSchema. Queries with nothing to list return a
 * result with the JDBC column names and no rows through describe. Failures while listing are
 * rethrown as JdbcException with the original exception as the cause.
 */
package SylaVik;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The driver's DatabaseMetaData. The catalog methods answer result sets of the JDBC columns;
 * their rows come from the connection's listings.
 */
public abstract class DatabaseMetaDataBase implements DatabaseMetaData {
	/**
	 * Holds the internal connection used by every listing and the read-only flag; getConnection
	 * hands this same object back as the JDBC Connection.
	 */
	protected StatementProperties statementProperties;

	public DatabaseMetaDataBase(StatementProperties statementProperties) {
		this.statementProperties = statementProperties;
	}

	/** A result with the given columns (comma-separated) and the given values, row after row. */
	protected ResultSet describe(String names, String... values) throws SQLException {
		// Split on commas with no trimming, so the names passed in must not have spaces around the
		// commas.
		String[] list = names.split(",");
		ColumnDescriptor[] columns = new ColumnDescriptor[list.length];
		for (int i = 0; i < list.length; i++) {
			// Every column of such a result is declared VARCHAR of size 255, whatever it holds,
			// including numeric columns like KEY_SEQ.
			columns[i] = new ColumnDescriptor(list[i], 255, Types.VARCHAR);
		}
		// Without values the list-based factory call is used, giving a result with these columns
		// and zero rows.
		if (values.length > 0) {
			return JdbcFactory.createGeneralDescriptionFromNames(values, columns, statementProperties.internalConnection);
		}
		return JdbcFactory.createGeneralDescription(new ArrayList<ResultRow>(), columns, statementProperties.internalConnection);
	}

	/**
	 * Each prefix ends with a comma so further column names can be appended directly, as in TABLE
	 * + "COLUMN_NAME,KEY_SEQ,PK_NAME".
	 */
	private static final String TABLE = "TABLE_CAT,TABLE_SCHEM,TABLE_NAME,";
	private static final String PROCEDURE = "PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,";
	private static final String KEYS = "PKTABLE_CAT,PKTABLE_SCHEM,PKTABLE_NAME,PKCOLUMN_NAME,FKTABLE_CAT,FKTABLE_SCHEM,FKTABLE_NAME,FKCOLUMN_NAME,KEY_SEQ,UPDATE_RULE,DELETE_RULE,FK_NAME,PK_NAME,DEFERRABILITY";

	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
		List<String> values = new ArrayList<String>();
		try {
			// Procedures come from listObjects filtered by the name pattern; the catalog and
			// schema arguments are not read.
			for (ResultRow p : connection().listObjects(TableType.ST_STORED_PROCEDURE, procedureNamePattern)) {
				// The description comes from the first row of the procedure's .rsb script info,
				// read under the procedure's TableName.
				String remarks = connection().readScriptInfo(p.getValue("TableName") + ".rsb", true).get(0).getValue("info:description");
				// Eight values per procedure, in the order of PROCEDURE_COLUMNS_INFO: the catalog,
				// the fixed schema name, the name, three nulls, the remarks and
				// procedureReturnsResult.
				values.addAll(Arrays.asList("DataCatalog", "Salesforce", p.getValue("TableName"), null, null, null, remarks, "" + procedureReturnsResult));
			}
		} catch (RuntimeException e) {
			// Runtime failures from listing or reading script info surface as JdbcException with
			// the original kept as the cause.
			throw new JdbcException(e.getMessage(), e);
		}
		return JdbcFactory.createGeneralDescriptionFromNames(values.toArray(new String[0]), SalesforceSchemaUtils.PROCEDURE_COLUMNS_INFO, connection());
	}

	/** The inputs (COLUMN_TYPE in) and outputs (result columns) of the procedures' rsb:info. */
	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
		List<String> values = new ArrayList<String>();
		try {
			for (ResultRow p : connection().listObjects(TableType.ST_STORED_PROCEDURE, procedureNamePattern)) {
				String name = p.getValue("TableName");
				// Positions restart at 1 for each procedure and count only the kept inputs and
				// outputs.
				int ordinal = 0;
				for (ResultRow c : connection().readScriptInfo(name + ".rsb", true)) {
					String kind = c.getValue("type:"), column = c.getValue("name");
					// && binds tighter than ||, so a row is skipped when it is neither an input
					// nor an output, or when its name fails the column pattern.
					if (!"input".equalsIgnoreCase(kind) && !"output".equalsIgnoreCase(kind) || !matches(column, columnNamePattern)) continue;
					// A missing xs:type is treated as string, both for the JDBC type code and for
					// TYPE_NAME.
					String type = c.getValue("xs:type") == null ? "string" : c.getValue("xs:type");
					// A missing or unreadable required attribute counts as false, which makes the
					// column nullable.
					boolean required = StringUtil.toBoolean(c.getValue("required"), false);
					String remarks = c.getValue("desc") != null ? c.getValue("desc") : c.getValue("description");
					// Twenty values per column, matching the three PROCEDURE names plus seventeen
					// more: COLUMN_TYPE is procedureColumnIn for inputs and procedureColumnResult
					// for outputs. Precision, length and octet length are fixed at 2000, scale
					// null and radix 10. NULLABLE is 0 and IS_NULLABLE NO when required.
					// SPECIFIC_NAME repeats the procedure name.
					values.addAll(Arrays.asList("DataCatalog", "Salesforce", name, column, "" + ("input".equalsIgnoreCase(kind) ? procedureColumnIn : procedureColumnResult),
							"" + SalesforceSchemaUtils.toSqlType(type), type, "2000", "2000", null, "10", required ? "0" : "1", remarks, c.getValue("default"), null, null,
							"2000", "" + ++ordinal, required ? "NO" : "YES", name));
				}
			}
		} catch (RuntimeException e) {
			throw new JdbcException(e.getMessage(), e);
		}
		return describe(PROCEDURE + "COLUMN_NAME,COLUMN_TYPE,DATA_TYPE,TYPE_NAME,PRECISION,LENGTH,SCALE,RADIX,NULLABLE,REMARKS,COLUMN_DEF,SQL_DATA_TYPE,SQL_DATETIME_SUB,CHAR_OCTET_LENGTH,ORDINAL_POSITION,IS_NULLABLE,SPECIFIC_NAME", values.toArray(new String[0]));
	}

	/** The tables (Salesforce's objects and the .rsd scripts with updates) and the views (the other .rsd scripts). */
	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
		List<ResultRow> rows = new ArrayList<ResultRow>();
		// A null types array means both kinds; otherwise the names must match exactly and
		// case-sensitively, so "table" in lower case lists nothing.
		List<String> wanted = types == null ? Arrays.asList("TABLE", "VIEW") : Arrays.asList(types);
		try {
			// Tables are added before views, and each kind is filtered by the table name pattern.
			if (wanted.contains("TABLE")) rows.addAll(connection().listObjects(TableType.ST_TABLE, tableNamePattern));
			if (wanted.contains("VIEW")) rows.addAll(connection().listObjects(TableType.ST_VIEW, tableNamePattern));
		} catch (RuntimeException e) {
			throw new JdbcException(e.getMessage(), e);
		}
		// Here the rows are the listObjects rows as they are, laid out through TABLE_COLUMNS_INFO
		// rather than the string-based describe.
		return JdbcFactory.createGeneralDescription(rows, SalesforceSchemaUtils.TABLE_COLUMNS_INFO, connection());
	}

	public ResultSet getSchemas() throws SQLException {
		return describe("TABLE_SCHEM,TABLE_CATALOG", "Salesforce", "DataCatalog");
	}

	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		return getSchemas();
	}

	public ResultSet getCatalogs() throws SQLException {
		return describe("TABLE_CAT", "DataCatalog");
	}

	public ResultSet getTableTypes() throws SQLException {
		return describe("TABLE_TYPE", "TABLE", "VIEW");
	}

	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		List<ResultRow> rows = new ArrayList<ResultRow>();
		try {
			// Columns are gathered from tables and views alike; the catalog and schema arguments
			// are not read.
			List<ResultRow> tables = connection().listObjects(TableType.ST_TABLE, tableNamePattern);
			tables.addAll(connection().listObjects(TableType.ST_VIEW, tableNamePattern));
			for (ResultRow table : tables) {
				// Each table's column rows are built by columnRows and then filtered by the column
				// pattern.
				for (ResultRow column : columnRows(table.getValue("TableName"))) {
					if (matches(column.getValue("COLUMN_NAME"), columnNamePattern)) rows.add(column);
				}
			}
		} catch (Exception e) {
			throw new JdbcException(e.getMessage(), e);
		}
		return JdbcFactory.createGeneralDescription(rows, SalesforceSchemaUtils.COLUMNS_INFO, connection());
	}

	/** A table's column rows, from its schema: SYS_TABLECOLUMNS.RSD (describeSObject), or its own script's attrs (key, readonly, xs:type). */
	protected List<ResultRow> columnRows(String table) throws Exception {
		List<ResultRow> rows = new ArrayList<ResultRow>();
		// Schema rows carry either the schema-table keys (DataType, IsKey, IsReadOnly,
		// Description) or a script's attribute keys (xs:type, key, readonly, desc); each value
		// prefers the former and falls back to the latter.
		for (ResultRow c : connection().getTableSchema(table, 0)) {
			String type = c.getValue("DataType") != null ? c.getValue("DataType") : c.getValue("xs:type");
			// rows.size() is read before the add, so columns get positions 0, 1, 2 in schema
			// order; a type missing from both keys is treated as string.
			rows.add(SalesforceSchemaUtils.buildColumnRowDetailed(table, c.getValue("ColumnName"), c.getValue("ColumnSize"), rows.size(), type == null ? "string" : type,
					StringUtil.toBoolean(c.getValue("IsKey") != null ? c.getValue("IsKey") : c.getValue("key"), false),
					StringUtil.toBoolean(c.getValue("IsReadOnly") != null ? c.getValue("IsReadOnly") : c.getValue("readonly"), false), c.getValue("IsNullable"),
					c.getValue("Description") != null ? c.getValue("Description") : c.getValue("desc"), "", c.getValue("NumericScale"), StringUtil.toBoolean(c.getValue("IsDBGenerated"), false), null, false));
		}
		return rows;
	}

	private InternalConnection connection() {
		// useSettings runs on every access, before the connection is handed to any listing call.
		statementProperties.internalConnection.useSettings();
		return statementProperties.internalConnection;
	}

	private static boolean matches(String name, String pattern) {
		// A null pattern matches every name. Otherwise the LIKE pattern is turned into a regex by
		// likeToRegex and matched case-insensitively, and String.matches needs the whole name to
		// match, not a part of it.
		return pattern == null || name.matches("(?i)" + InternalConnection.likeToRegex(pattern));
	}

	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
		// No column privileges are reported, only the column names.
		return describe(TABLE + "COLUMN_NAME,GRANTOR,GRANTEE,PRIVILEGE,IS_GRANTABLE");
	}

	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		// No table privileges are reported either.
		return describe(TABLE + "GRANTOR,GRANTEE,PRIVILEGE,IS_GRANTABLE");
	}

	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
		// No best row identifier is reported; the same empty column set serves version columns
		// below.
		return describe("SCOPE,COLUMN_NAME,DATA_TYPE,TYPE_NAME,COLUMN_SIZE,BUFFER_LENGTH,DECIMAL_DIGITS,PSEUDO_COLUMN");
	}

	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
		return describe("SCOPE,COLUMN_NAME,DATA_TYPE,TYPE_NAME,COLUMN_SIZE,BUFFER_LENGTH,DECIMAL_DIGITS,PSEUDO_COLUMN");
	}

	/**
	 * Primary keys are the columns whose IS_KEY_KEY value is exactly "true"; catalog and schema
	 * are not read.
	 */
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		List<String> values = new ArrayList<String>();
		try {
			for (ResultRow column : columnRows(table)) {
				// Six values per key, so values.size() / 6 before the add counts the keys already
				// found: the first key gets KEY_SEQ 1 (size 0) and the second 2 (size 6). PK_NAME
				// is "PK_" plus the table name.
				if ("true".equals(column.getValue(SalesforceSchemaUtils.IS_KEY_KEY)))
					values.addAll(Arrays.asList("DataCatalog", "Salesforce", table, column.getValue("COLUMN_NAME"), "" + (values.size() / 6 + 1), "PK_" + table));
			}
		} catch (Exception e) {
			throw new JdbcException(e.getMessage(), e);
		}
		return describe(TABLE + "COLUMN_NAME,KEY_SEQ,PK_NAME", values.toArray(new String[0]));
	}

	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
		// No foreign keys are reported: imported keys, exported keys and cross references all
		// return the empty KEYS result.
		return describe(KEYS);
	}

	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
		return describe(KEYS);
	}

	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
		return describe(KEYS);
	}

	public ResultSet getTypeInfo() throws SQLException {
		// The type list is fixed: rows and columns both come from SalesforceSchemaUtils constants,
		// not from the connection.
		return JdbcFactory.createGeneralDescriptionFromNames(SalesforceSchemaUtils.TYPE_INFO_STRINGS, SalesforceSchemaUtils.TYPE_INFO, connection());
	}

	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
		// No indexes are reported.
		return describe(TABLE + "NON_UNIQUE,INDEX_QUALIFIER,INDEX_NAME,TYPE,ORDINAL_POSITION,COLUMN_NAME,ASC_OR_DESC,CARDINALITY,PAGES,FILTER_CONDITION");
	}

	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
		// No user-defined types, supertypes, supertables or attributes are reported.
		return describe("TYPE_CAT,TYPE_SCHEM,TYPE_NAME,CLASS_NAME,DATA_TYPE,REMARKS,BASE_TYPE");
	}

	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
		return describe("TYPE_CAT,TYPE_SCHEM,TYPE_NAME,SUPERTYPE_CAT,SUPERTYPE_SCHEM,SUPERTYPE_NAME");
	}

	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		return describe(TABLE + "SUPERTABLE_NAME");
	}

	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
		return describe("TYPE_CAT,TYPE_SCHEM,TYPE_NAME,ATTR_NAME,DATA_TYPE,ATTR_TYPE_NAME,ATTR_SIZE,DECIMAL_DIGITS,NUM_PREC_RADIX,NULLABLE,REMARKS,ATTR_DEF,SQL_DATA_TYPE,SQL_DATETIME_SUB,CHAR_OCTET_LENGTH,ORDINAL_POSITION,IS_NULLABLE,SCOPE_CATALOG,SCOPE_SCHEMA,SCOPE_TABLE,SOURCE_DATA_TYPE");
	}

	public ResultSet getClientInfoProperties() throws SQLException {
		// No client info properties, functions or pseudo columns are reported.
		return describe("NAME,MAX_LEN,DEFAULT_VALUE,DESCRIPTION");
	}

	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
		return describe("FUNCTION_CAT,FUNCTION_SCHEM,FUNCTION_NAME,REMARKS,FUNCTION_TYPE,SPECIFIC_NAME");
	}

	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
		return describe("FUNCTION_CAT,FUNCTION_SCHEM,FUNCTION_NAME,COLUMN_NAME,COLUMN_TYPE,DATA_TYPE,TYPE_NAME,PRECISION,LENGTH,SCALE,RADIX,NULLABLE,REMARKS,CHAR_OCTET_LENGTH,ORDINAL_POSITION,IS_NULLABLE,SPECIFIC_NAME");
	}

	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		return describe(TABLE + "COLUMN_NAME,DATA_TYPE,COLUMN_SIZE,DECIMAL_DIGITS,NUM_PREC_RADIX,COLUMN_USAGE,REMARKS,CHAR_OCTET_LENGTH,IS_NULLABLE");
	}

	public boolean allProceduresAreCallable() throws SQLException { return true; }
	public boolean allTablesAreSelectable() throws SQLException { return true; }
	/**
	 * Only the fixed URL prefix is returned, not the connection's full URL.
	 */
	public String getURL() throws SQLException { return "jdbc:salesforce:"; }
	/**
	 * Reads the user property straight from the internal connection, without the useSettings call
	 * of connection().
	 */
	public String getUserName() throws SQLException { return statementProperties.internalConnection.getProperty("user"); }
	/**
	 * Read-only state is whatever the connection reports.
	 */
	public boolean isReadOnly() throws SQLException { return statementProperties.isReadOnly(); }
	public boolean nullsAreSortedHigh() throws SQLException { return false; }
	/**
	 * Of the four null-ordering answers, only "sorted low" is true.
	 */
	public boolean nullsAreSortedLow() throws SQLException { return true; }
	public boolean nullsAreSortedAtStart() throws SQLException { return false; }
	public boolean nullsAreSortedAtEnd() throws SQLException { return false; }
	/**
	 * The product name, driver versions and similar members are not defined here, so a subclass
	 * supplies them; the database version below equals the driver version.
	 */
	public String getDriverName() throws SQLException { return getDatabaseProductName(); }
	public boolean usesLocalFiles() throws SQLException { return false; }
	public boolean usesLocalFilePerTable() throws SQLException { return false; }
	/**
	 * Identifiers keep their case whether quoted or not, so no case conversion is advertised.
	 */
	public boolean supportsMixedCaseIdentifiers() throws SQLException { return true; }
	public boolean storesUpperCaseIdentifiers() throws SQLException { return false; }
	public boolean storesLowerCaseIdentifiers() throws SQLException { return false; }
	public boolean storesMixedCaseIdentifiers() throws SQLException { return true; }
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { return true; }
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return false; }
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return false; }
	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { return true; }
	/**
	 * Identifiers are quoted with double quotes; backslash escapes LIKE wildcards in catalog
	 * patterns.
	 */
	public String getIdentifierQuoteString() throws SQLException { return "\""; }
	/**
	 * Empty strings advertise no extra keywords and no function lists.
	 */
	public String getSQLKeywords() throws SQLException { return ""; }
	public String getNumericFunctions() throws SQLException { return ""; }
	public String getStringFunctions() throws SQLException { return ""; }
	public String getSystemFunctions() throws SQLException { return ""; }
	public String getTimeDateFunctions() throws SQLException { return ""; }
	public String getSearchStringEscape() throws SQLException { return "\\"; }
	public String getExtraNameCharacters() throws SQLException { return ""; }
	/**
	 * ALTER TABLE is not supported in either form.
	 */
	public boolean supportsAlterTableWithAddColumn() throws SQLException { return false; }
	public boolean supportsAlterTableWithDropColumn() throws SQLException { return false; }
	public boolean supportsColumnAliasing() throws SQLException { return true; }
	public boolean nullPlusNonNullIsNull() throws SQLException { return true; }
	public boolean supportsConvert() throws SQLException { return false; }
	public boolean supportsConvert(int fromType, int toType) throws SQLException { return false; }
	public boolean supportsTableCorrelationNames() throws SQLException { return true; }
	/**
	 * Correlation names are allowed but must match the table names.
	 */
	public boolean supportsDifferentTableCorrelationNames() throws SQLException { return false; }
	public boolean supportsExpressionsInOrderBy() throws SQLException { return true; }
	public boolean supportsOrderByUnrelated() throws SQLException { return true; }
	public boolean supportsGroupBy() throws SQLException { return true; }
	public boolean supportsGroupByUnrelated() throws SQLException { return true; }
	public boolean supportsGroupByBeyondSelect() throws SQLException { return true; }
	public boolean supportsLikeEscapeClause() throws SQLException { return true; }
	/**
	 * A statement yields at most one result.
	 */
	public boolean supportsMultipleResultSets() throws SQLException { return false; }
	public boolean supportsMultipleTransactions() throws SQLException { return true; }
	public boolean supportsNonNullableColumns() throws SQLException { return true; }
	public boolean supportsMinimumSQLGrammar() throws SQLException { return true; }
	public boolean supportsCoreSQLGrammar() throws SQLException { return true; }
	/**
	 * Grammar levels claimed: minimum, core and ANSI-92 entry level; extended, intermediate and
	 * full are not.
	 */
	public boolean supportsExtendedSQLGrammar() throws SQLException { return false; }
	public boolean supportsANSI92EntryLevelSQL() throws SQLException { return true; }
	public boolean supportsANSI92IntermediateSQL() throws SQLException { return false; }
	public boolean supportsANSI92FullSQL() throws SQLException { return false; }
	public boolean supportsIntegrityEnhancementFacility() throws SQLException { return false; }
	/**
	 * Limited outer joins are supported; full outer joins are not.
	 */
	public boolean supportsOuterJoins() throws SQLException { return true; }
	public boolean supportsFullOuterJoins() throws SQLException { return false; }
	public boolean supportsLimitedOuterJoins() throws SQLException { return true; }
	public String getSchemaTerm() throws SQLException { return "schema"; }
	public String getProcedureTerm() throws SQLException { return "procedure"; }
	public String getCatalogTerm() throws SQLException { return "catalog"; }
	public boolean isCatalogAtStart() throws SQLException { return false; }
	public String getCatalogSeparator() throws SQLException { return "."; }
	/**
	 * Neither schema nor catalog names may qualify objects in any kind of statement.
	 */
	public boolean supportsSchemasInDataManipulation() throws SQLException { return false; }
	public boolean supportsSchemasInProcedureCalls() throws SQLException { return false; }
	public boolean supportsSchemasInTableDefinitions() throws SQLException { return false; }
	public boolean supportsSchemasInIndexDefinitions() throws SQLException { return false; }
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { return false; }
	public boolean supportsCatalogsInDataManipulation() throws SQLException { return false; }
	public boolean supportsCatalogsInProcedureCalls() throws SQLException { return false; }
	public boolean supportsCatalogsInTableDefinitions() throws SQLException { return false; }
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException { return false; }
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { return false; }
	/**
	 * No positioned update or delete and no SELECT FOR UPDATE.
	 */
	public boolean supportsPositionedDelete() throws SQLException { return false; }
	public boolean supportsPositionedUpdate() throws SQLException { return false; }
	public boolean supportsSelectForUpdate() throws SQLException { return false; }
	public boolean supportsStoredProcedures() throws SQLException { return true; }
	/**
	 * Subqueries work in comparisons, EXISTS and IN, but not in quantified comparisons, and none
	 * may be correlated.
	 */
	public boolean supportsSubqueriesInComparisons() throws SQLException { return true; }
	public boolean supportsSubqueriesInExists() throws SQLException { return true; }
	public boolean supportsSubqueriesInIns() throws SQLException { return true; }
	public boolean supportsSubqueriesInQuantifieds() throws SQLException { return false; }
	public boolean supportsCorrelatedSubqueries() throws SQLException { return false; }
	public boolean supportsUnion() throws SQLException { return true; }
	public boolean supportsUnionAll() throws SQLException { return true; }
	/**
	 * Cursors and statements are not kept open across commit or rollback.
	 */
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException { return false; }
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException { return false; }
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException { return false; }
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException { return false; }
	/**
	 * JDBC reads 0 as no known limit; only column, procedure and table names are limited, to 255
	 * characters, which matches describe's column size.
	 */
	public int getMaxBinaryLiteralLength() throws SQLException { return 0; }
	public int getMaxCharLiteralLength() throws SQLException { return 0; }
	public int getMaxColumnNameLength() throws SQLException { return 255; }
	public int getMaxColumnsInGroupBy() throws SQLException { return 0; }
	public int getMaxColumnsInIndex() throws SQLException { return 0; }
	public int getMaxColumnsInOrderBy() throws SQLException { return 0; }
	public int getMaxColumnsInSelect() throws SQLException { return 0; }
	public int getMaxColumnsInTable() throws SQLException { return 0; }
	public int getMaxConnections() throws SQLException { return 0; }
	public int getMaxCursorNameLength() throws SQLException { return 0; }
	public int getMaxIndexLength() throws SQLException { return 0; }
	public int getMaxSchemaNameLength() throws SQLException { return 0; }
	public int getMaxProcedureNameLength() throws SQLException { return 255; }
	public int getMaxCatalogNameLength() throws SQLException { return 0; }
	public int getMaxRowSize() throws SQLException { return 0; }
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { return false; }
	public int getMaxStatementLength() throws SQLException { return 0; }
	public int getMaxStatements() throws SQLException { return 0; }
	public int getMaxTableNameLength() throws SQLException { return 255; }
	public int getMaxTablesInSelect() throws SQLException { return 0; }
	public int getMaxUserNameLength() throws SQLException { return 0; }
	/**
	 * Transactions are not supported, and TRANSACTION_NONE is the only isolation level accepted.
	 */
	public int getDefaultTransactionIsolation() throws SQLException { return Connection.TRANSACTION_NONE; }
	public boolean supportsTransactions() throws SQLException { return false; }
	public boolean supportsTransactionIsolationLevel(int level) throws SQLException { return level == Connection.TRANSACTION_NONE; }
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { return false; }
	public boolean supportsDataManipulationTransactionsOnly() throws SQLException { return false; }
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return false; }
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException { return true; }
	/**
	 * Results are forward-only and read-only; any other type or concurrency is refused.
	 */
	public boolean supportsResultSetType(int type) throws SQLException { return type == ResultSet.TYPE_FORWARD_ONLY; }
	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException { return type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY; }
	/**
	 * No changes to result rows, own or others', are visible or detected.
	 */
	public boolean ownUpdatesAreVisible(int type) throws SQLException { return false; }
	public boolean ownDeletesAreVisible(int type) throws SQLException { return false; }
	public boolean ownInsertsAreVisible(int type) throws SQLException { return false; }
	public boolean othersUpdatesAreVisible(int type) throws SQLException { return false; }
	public boolean othersDeletesAreVisible(int type) throws SQLException { return false; }
	public boolean othersInsertsAreVisible(int type) throws SQLException { return false; }
	public boolean updatesAreDetected(int type) throws SQLException { return false; }
	public boolean deletesAreDetected(int type) throws SQLException { return false; }
	public boolean insertsAreDetected(int type) throws SQLException { return false; }
	public boolean supportsBatchUpdates() throws SQLException { return true; }
	/**
	 * Returns the statement properties object itself as the Connection.
	 */
	public Connection getConnection() throws SQLException { return statementProperties; }
	public boolean supportsSavepoints() throws SQLException { return false; }
	public boolean supportsNamedParameters() throws SQLException { return true; }
	public boolean supportsMultipleOpenResults() throws SQLException { return false; }
	public boolean supportsGetGeneratedKeys() throws SQLException { return false; }
	/**
	 * Only HOLD_CURSORS_OVER_COMMIT holdability is claimed, and it is also the default.
	 */
	public boolean supportsResultSetHoldability(int holdability) throws SQLException { return holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT; }
	public int getResultSetHoldability() throws SQLException { return ResultSet.HOLD_CURSORS_OVER_COMMIT; }
	public int getDatabaseMajorVersion() throws SQLException { return getDriverMajorVersion(); }
	public int getDatabaseMinorVersion() throws SQLException { return getDriverMinorVersion(); }
	/**
	 * The driver reports JDBC version 4.2.
	 */
	public int getJDBCMajorVersion() throws SQLException { return 4; }
	public int getJDBCMinorVersion() throws SQLException { return 2; }
	/**
	 * SQLSTATE values follow the SQL standard form, not X/Open.
	 */
	public int getSQLStateType() throws SQLException { return sqlStateSQL; }
	public boolean locatorsUpdateCopy() throws SQLException { return false; }
	public boolean supportsStatementPooling() throws SQLException { return false; }
	/**
	 * Row IDs are not supported.
	 */
	public RowIdLifetime getRowIdLifetime() throws SQLException { return RowIdLifetime.ROWID_UNSUPPORTED; }
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { return true; }
	public boolean autoCommitFailureClosesAllResultSets() throws SQLException { return false; }
	public boolean generatedKeyAlwaysReturned() throws SQLException { return false; }

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Unwraps only to a type this object already is; any other type throws JdbcException
		// naming the interface.
		if (iface.isInstance(this)) return iface.cast(this);
		throw new JdbcException("Not a wrapper for " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// Answers the same instance check as unwrap, so isWrapperFor true means unwrap succeeds.
		return iface.isInstance(this);
	}
}
