package SylaVik;

/** The kind of an object the connection lists: a table, a view or a stored procedure. */
public enum TableType {
	ST_TABLE, ST_VIEW, ST_STORED_PROCEDURE
}
