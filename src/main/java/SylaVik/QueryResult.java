package SylaVik;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/** The result of a query run by the provider: its rows, described by the schema rows of its table(s). */
public class QueryResult extends ResultSetBase {
	public Command command;
	public Connection2 connection;
	public boolean autoCache;

	public QueryResult(List<ResultRow> rows, Hashtable<String, List<ResultRow>> schemas, Command command, Connection2 connection, boolean autoCache) {
		this(rows, allColumns(schemas), connection);
		this.command = command;
		this.autoCache = autoCache;
	}

	public QueryResult(List<ResultRow> rows, Hashtable<String, List<ResultRow>> schemas, Command command, Connection2 connection) {
		this(rows, schemas, command, connection, false);
	}

	public QueryResult(List<ResultRow> rows, List<ResultRow> schema, Connection2 connection) {
		this.rows = rows;
		this.connection = connection;
		this.owner = connection;
		this.properties = connection == null ? null : connection.resultProperties;
		List<ColumnDescriptor> list = new ArrayList<ColumnDescriptor>();
		for (ResultRow column : schema) {
			list.add(new ColumnDescriptor(column.getValue("ColumnName"), 2000, Types.VARCHAR));
		}
		if (list.isEmpty() && !rows.isEmpty()) {
			for (String name : rows.get(0).getColumnNames()) {
				list.add(new ColumnDescriptor(name, 2000, Types.VARCHAR));
			}
		}
		this.columns = list.toArray(new ColumnDescriptor[0]);
	}

	private static List<ResultRow> allColumns(Hashtable<String, List<ResultRow>> schemas) {
		List<ResultRow> list = new ArrayList<ResultRow>();
		for (List<ResultRow> schema : schemas.values()) {
			list.addAll(schema);
		}
		return list;
	}
}
