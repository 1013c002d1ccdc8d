package SylaVik;

import java.util.ArrayList;
import java.util.List;

/** What a query caches: its table, whether it takes every column (SELECT *), and the key the cached rows are matched on. */
public class KeyDescriptor {
	public boolean matchAll;
	public String tableName;
	private final List<String> keys = new ArrayList<String>();
	/** The table's column rows (COLUMN_NAME, DATA_TYPE, NumericPrecision, NumericScale), when its schema is known. */
	public List<ResultRow> schema = new ArrayList<ResultRow>();

	public KeyDescriptor(Command command, InternalConnection connection) throws Exception {
		tableName = command.statement.tableName;
		for (SelectColumn column : command.statement.columns) {
			// One "*" among the selected columns sets matchAll, and |= keeps it set.
			matchAll |= "*".equals(column.name);
		}
		// The schema from the table's describe (InternalConnection.getColumns); the selected columns matched to it.
		for (ResultRow row : connection == null ? new ArrayList<ResultRow>() : connection.getColumns(tableName)) {
			JsonRecord column = new JsonRecord();
			column.setValue("COLUMN_NAME", SalesforceSchemaUtils.getColumnName(row));
			column.setValue("DATA_TYPE", "" + SalesforceSchemaUtils.toSqlType(row.getValue("datatype")));
			column.setValue("NumericPrecision", row.getValue("NumericPrecision"));
			column.setValue("NumericScale", row.getValue("NumericScale"));
			schema.add(column);
			for (SelectColumn selected : command.statement.columns) {
				// Each schema column is added at most once. Under matchAll it is always tied to
				// the first selected column.
				if (matchAll || selected.name.equalsIgnoreCase(column.getValue("COLUMN_NAME"))) {
					ColumnMetadata metadata = new ColumnMetadata(row);
					metadata.column = selected;
					// columns is declared below, but field initializers run before this body, so
					// it is not null here.
					columns.add(metadata);
					break;
				}
			}
		}
		// Every Salesforce object is keyed by its Id.
		keys.add("Id");
	}

	/** The key columns, matched to a row's columns without regard to case. */
	public List<String> getKeys() {
		return keys;
	}

	/** The selected columns, as SalesforceSchemaUtils.hasAllColumns counts them. */
	public List<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();

	/** The columns of the table (its schema rows). */
	public List<ResultRow> getKeyColumns() {
		return schema;
	}
}
