package SylaVik;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The result of a query run by the provider: its rows, described by the schema rows of its table(s). */
public class QueryResult extends ResultSetBase {
	public Command command;
	public InternalConnection connection;
	public boolean autoCache;

	public QueryResult(List<ResultRow> rows, Hashtable<String, List<ResultRow>> schemas, Command command, InternalConnection connection, boolean autoCache) {
		// At first the columns of every schema describe the rows. selectColumns replaces them when
		// the command has a SELECT.
		this(rows, allColumns(schemas), connection);
		this.command = command;
		// Set before selectColumns, which reads it to decide which formulas this result evaluates.
		this.autoCache = autoCache;
		if (command != null && command.getSelect() != null) {
			selectColumns(command.getSelect(), schemas);
		}
		if (connection != null && !connection.pagingInfo.isEmpty()) {
			// The paging info is copied and then cleared on the connection, so a later query's
			// result does not take over these pages.
			nextPage = new Hashtable(connection.pagingInfo);
			connection.pagingInfo.clear();
		}
	}

	public QueryResult(List<ResultRow> rows, Hashtable<String, List<ResultRow>> schemas, Command command, InternalConnection connection) {
		this(rows, schemas, command, connection, false);
	}

	public QueryResult(List<ResultRow> rows, List<ResultRow> schema, InternalConnection connection) {
		this.rows = rows;
		this.connection = connection;
		this.owner = connection;
		this.properties = connection == null ? null : connection.resultProperties;
		List<ColumnDescriptor> list = new ArrayList<ColumnDescriptor>();
		for (ResultRow column : schema) {
			list.add(describe(column.getValue("ColumnName"), column, null));
		}
		// without a schema, the columns of all rows in the order they first come (a failed row of a batch has its errors)
		Set<String> names = new LinkedHashSet<String>();
		// Names come from the rows only when no schema column exists.
		if (list.isEmpty()) {
			for (ResultRow row : rows) {
				names.addAll(Arrays.asList(row.getColumnNames()));
			}
		}
		for (String name : names) {
			// Every column found this way is VARCHAR of size 2000.
			list.add(new ColumnDescriptor(name, 2000, Types.VARCHAR));
		}
		this.columns = list.toArray(new ColumnDescriptor[0]);
	}

	/** A column as getColumns reports it: its schema row's type (datatype) and size; text where it has none. */
	private static ColumnDescriptor describe(String label, ResultRow column, String table) {
		String type = column == null || column.getValue("datatype") == null ? "string" : column.getValue("datatype");
		ColumnDescriptor descriptor = new ColumnDescriptor(label, column == null ? 2000 : StringUtil.parseInt(column.getValue("columnsize"), 2000),
				SalesforceSchemaUtils.toSqlType(type));
		descriptor.table = table == null ? "" : table;
		return descriptor;
	}

	/** A selected column: its type from the schema of its table (a join's alias resolved); a parent's field is text. */
	private static ColumnDescriptor describe(String label, SelectQuery select, Hashtable<String, List<ResultRow>> schemas, String name) {
		// Without joins, a dotted name is a parent's field and not Table.Field, so dot stays -1.
		int dot = select.joins.size() == 0 ? -1 : name.lastIndexOf('.');
		String table = dot < 0 ? select.tableName : name.substring(0, dot);
		for (Map.Entry<String, String> alias : select.aliases.entrySet()) {
			// An alias maps back to its table name, and schemas are keyed by the lower-cased table
			// name.
			if (alias.getValue().equalsIgnoreCase(table)) table = alias.getKey();
		}
		List<ResultRow> schema = schemas.get(table.toLowerCase());
		// Only a single dot resolves. A name like "a.b.c" has indexOf != lastIndexOf and is
		// described as text.
		if (schema != null && name.indexOf('.') == dot) {
			for (ResultRow column : schema) {
				if (name.substring(dot + 1).equalsIgnoreCase(SalesforceSchemaUtils.getColumnName(column))) return describe(label, column, table);
			}
		}
		return describe(label, null, null);
	}

	private static List<ResultRow> allColumns(Hashtable<String, List<ResultRow>> schemas) {
		List<ResultRow> list = new ArrayList<ResultRow>();
		for (List<ResultRow> schema : schemas.values()) {
			list.addAll(schema);
		}
		return list;
	}

	/** The name of each column's value in the rows when it is not the column's label (joins, aggregates). */
	private String[] keys;
	/** Where the rest of the rows are (InternalConnection.storeNextPage), read when these run out. */
	private Hashtable nextPage;
	/** Each column's formula the driver evaluates on the row (Salesforce got only its argument columns), or null; rows of the temp database (autoCache) hold their values. */
	private FormulaField[] formulas;
	/** The statement's bound values (a formula's ? or @name arguments). */
	public List<QueryParameter> parameters;

	/**
	 * The columns the SELECT names, in its order: "*" is every column of the table's schema. The rows name a
	 * join's fields Table_Field, an aggregate exprN (or its expression name when it has an alias), a
	 * parent's field Relationship/Field.
	 */
	private void selectColumns(SelectQuery select, Hashtable<String, List<ResultRow>> schemas) {
		List<ColumnDescriptor> list = new ArrayList<ColumnDescriptor>();
		List<String> names = new ArrayList<String>();
		List<FormulaField> formulas = new ArrayList<FormulaField>();
		int expressions = 0;
		for (SelectColumn column : select.columns) {
			String label = column.getLabel(), key = label;
			if ("*".equals(column.name)) {
				List<ResultRow> schema = schemas.get(select.tableName.toLowerCase());
				// A "*" on a table with no schema lists the columns of every schema.
				for (ResultRow row : schema == null ? allColumns(schemas) : schema) {
					list.add(describe(SalesforceSchemaUtils.getColumnName(row), row, select.tableName));
					// A null key means the value is read under the column's own name.
					names.add(null);
					formulas.add(null);
				}
				continue;
			}
			if (column instanceof FormulaField) {
				String expression = DataUtils.buildExpressionName((FormulaField) column);
				boolean hasAlias = column.alias != null && column.alias.length() > 0;
				label = hasAlias ? column.alias : expression;
				// Functions not in FunctionRegistry are keyed by their label. Registered ones
				// without an alias are numbered in order among themselves, e.g. COUNT(Id),
				// MAX(Amount) give expr0 and expr1.
				key = FunctionRegistry.get(column.name) == null ? label : hasAlias ? expression : "expr" + expressions++;
			} else {
				key = key(select, column.name);
				// In a join the label drops the table, so Account.Name becomes Name unless it has
				// an alias.
				if (select.joins.size() > 0) label = column.alias != null && column.alias.length() > 0 ? column.alias : column.name.substring(column.name.lastIndexOf('.') + 1);
			}
			list.add(column instanceof FormulaField ? describe(label, null, null) : describe(label, select, schemas, column.name));
			names.add(key);
			// Only functions missing from FunctionRegistry are evaluated here, and never on
			// autoCache rows, which already hold the values.
			formulas.add(!autoCache && column instanceof FormulaField && FunctionRegistry.get(column.name) == null ? (FormulaField) column : null);
		}
		this.columns = list.toArray(new ColumnDescriptor[0]);
		this.keys = names.toArray(new String[0]);
		this.formulas = formulas.toArray(new FormulaField[0]);
	}

	/** The name of a column's value in the rows: Table_Field in a join, else Relationship/Field for a parent's field. */
	private static String key(SelectQuery select, String name) {
		// Example: "Owner.Name" becomes "Owner/Name".
		if (select.joins.size() == 0) return name.replace('.', '/');
		int dot = name.lastIndexOf('.');
		String table = dot < 0 ? select.tableName : name.substring(0, dot);
		for (Map.Entry<String, String> alias : select.aliases.entrySet()) {
			if (alias.getValue().equalsIgnoreCase(table)) table = alias.getKey();
		}
		// Example: with aliases {Contact=c}, "c.Name" becomes "Contact_Name".
		return table + "_" + name.substring(dot + 1);
	}

	/** A formula on a row: its name looked up through FormatterRegistry, on its arguments' values (nested formulas first). */
	private String evaluate(FormulaField formula, ResultRow row) throws RsbException {
		String[] args = new String[formula.parameters.size()];
		for (int i = 0; i < args.length; i++) {
			SelectColumn a = formula.parameters.get(i);
			// A ? or @name argument uses a bound value only when parameters are set and one
			// matches. Otherwise its literal text is used.
			QueryParameter bound = a.value.isParameter() && parameters != null ? DataUtils.findItem(parameters, a.name) : null;
			args[i] = a instanceof FormulaField ? evaluate((FormulaField) a, row)
					: a.source == ValueSource.Column ? row.getValue(key(command.getSelect(), a.name))
					: bound != null ? StringUtil.valueToString(bound.value)
					: a.value.type == TokenType.Null ? null : a.value.text;
		}
		if (formula.name.equalsIgnoreCase("SCOPE_IDENTITY")) return new ScopeIdentityFunction(connection).getIdentity(null, null, args, null);
		return FormatterStep.evaluate(formula.name, args);
	}

	@Override
	protected Object getValue(int columnIndex) throws SQLException {
		// Formulas are evaluated only on a current row. Otherwise super.getValue raises the range
		// or no-row error.
		if (formulas != null && formulas[columnIndex - 1] != null && position >= 0 && position < rows.size()) {
			try {
				return evaluate(formulas[columnIndex - 1], rows.get(position));
			} catch (RsbException e) {
				throw new JdbcException(e.getMessage(), e);
			}
		}
		Object value = super.getValue(columnIndex);
		// The value under the key replaces the one under the label only when it is present.
		// super.getValue has already checked position.
		if (keys != null && keys[columnIndex - 1] != null && rows.get(position).getValue(keys[columnIndex - 1]) != null) {
			value = rows.get(position).getValue(keys[columnIndex - 1]);
		}
		return typed(value, columns[columnIndex - 1].sqlType);
	}

	/** A value of the answer (text) as its column's type; an empty value of a column that is not text is null. */
	private static Object typed(Object value, int sqlType) throws SQLException {
		String text = value instanceof String ? ((String) value).trim() : null;
		// Values that are not strings, and values of text columns, pass unchanged.
		if (text == null || sqlType == Types.VARCHAR) return value;
		// Blank text, after trimming, is null in a typed column, e.g. "  " in an INTEGER column.
		if (text.length() == 0) return null;
		try {
			switch (sqlType) {
			case Types.INTEGER: return Integer.valueOf(text);
			case Types.DOUBLE: return Double.valueOf(text);
			case Types.DECIMAL: return new BigDecimal(text);
			// Only "true" in any case, or "1", is true. "yes" is false.
			case Types.BOOLEAN: return Boolean.valueOf(text.equalsIgnoreCase("true") || text.equals("1"));
			case Types.TIMESTAMP: return toTimestamp(text);
			case Types.DATE: return new java.sql.Date(toTimestamp(text).getTime());
			default: return value;
			}
		} catch (NumberFormatException e) {
			throw new JdbcException("The value [" + text + "] is not a number.");
		}
	}

	@Override
	public boolean next() throws SQLException {
		// This is a loop so that an empty page leads straight on to reading the next, for as long
		// as nextPage holds entries.
		while (!closed && position + 1 >= rows.size() && nextPage != null && !nextPage.isEmpty()) {
			try {
				rows = connection.readNextPage(nextPage);
			} catch (Exception e) {
				throw new JdbcException(StringUtil.getMessage(e), e);
			}
			// Set to -1 so super.next moves to the first row of the new page.
			position = -1;
		}
		return super.next();
	}
}
