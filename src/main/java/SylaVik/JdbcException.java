/*
 * Signals driver failures as an SQLException, optionally keeping the underlying cause for
 * chaining.
 */
package SylaVik;

import java.sql.SQLException;

/** The driver's SQL error. */
public class JdbcException extends SQLException {

	public JdbcException(String message) {
		super(message);
	}

	public JdbcException(String message, Throwable cause) {
		super(message, cause);
	}
}
