package SylaVik;

/** The kinds of database a dialect can be picked for (Dialect.forType); any other kind gets the generic dialect. */
public enum DatabaseType {
	Derby, MySQL, Oracle, PostgreSQL, SQLServer, SQLite, Generic
}
