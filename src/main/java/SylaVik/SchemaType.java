package SylaVik;

/** The form of a table's schema rows (SchemaOptions.Format is the same enum under the name QueryExecutor used). */
public class SchemaType {
	public enum Kind {
		/** JDBC-style rows: COLUMN_NAME, TYPE_NAME, ISKEY, ISREADONLY, ... */
		ADO_NET_SCHEMA,
		/** The script's own column rows (ColumnName, InternalColumnName, ...). */
		SYS_SCRIPT_SCHEMA
	}
}
