/*
 * Pairs a JDBC connection with its dialect and passes transaction and close calls on to the
 * connection; quoteIdentifier quotes names through the dialect's syntax.
 */
package SylaVik;

import java.sql.Connection;
import java.sql.SQLException;

/** An open connection to a cache database, with the dialect its SQL is written in. */
public class CacheDatabase {
	private final Connection connection;
	private final Dialect dialect;

	public CacheDatabase(Connection connection, Dialect dialect) {
		this.connection = connection;
		this.dialect = dialect;
	}

	public Connection getConnection() {
		return connection;
	}

	public Dialect getDialect() {
		return dialect;
	}

	public String quoteIdentifier(String name) {
		return dialect.getSyntax().quoteIdentifier(name);
	}

	/**
	 * Under JDBC, commit and rollback are meant for a connection with auto-commit off, and drivers
	 * may throw on them otherwise.
	 */
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		connection.setAutoCommit(autoCommit);
	}

	public void commit() throws SQLException {
		connection.commit();
	}

	public void rollback() throws SQLException {
		connection.rollback();
	}

	public void close() throws SQLException {
		connection.close();
	}
}
