package SylaVik;

/** What a listing of the connection holds: tables, views or stored procedures. */
public enum TableType {
	ST_TABLE, ST_VIEW, ST_STORED_PROCEDURE
}
