package SylaVik;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link ColumnsOperation} (the columns of a table, given as query:table) under another name; built
 * with a procedure's rows it is also their result set, of the named columns ("*": the first row's).
 */
public class ColumnQuery extends ColumnsOperation {
	private String table;
	private List<String> columns;
	private List<ResultRow> rows;
	private InternalConnection connection;

	public ColumnQuery() {
	}

	public ColumnQuery(String table, List<String> columns, List<ResultRow> rows, InternalConnection connection) {
		this.table = table;
		this.columns = columns;
		this.rows = rows;
		this.connection = connection;
	}

	public JdbcResultSetBase execute() {
		List<ResultRow> schema = new ArrayList<ResultRow>();
		for (String name : columns) {
			if (!"*".equals(name)) {
				JsonRecord column = new JsonRecord(table);
				column.setValue("ColumnName", name);
				schema.add(column);
			}
		}
		return new QueryResult(rows, schema, connection);
	}
}
