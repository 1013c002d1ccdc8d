/*
 * Turns error codes and messages into engine exceptions. A numeric code gives an RsbException
 * whose code is the number as text, with its stored message or a generic one. A message with a
 * source gives an EngineException whose code is that source, and its {n} placeholders are filled
 * from the arguments. wrap passes the engine's and SQL exceptions through and wraps any other
 * exception.
 */
package SylaVik;

import java.text.MessageFormat;
import java.util.Hashtable;

/**
 * The engine's numbered errors (the number is the code), the errors whose source is the code and whose
 * message pattern ({0}, {1}, ...) is formatted with its arguments, and the wrapping of other exceptions.
 */
public class ErrorFactory {
	private static final Hashtable<Integer, String> MESSAGES = new Hashtable<Integer, String>();

	static {
		MESSAGES.put(201, "The connection is not open.");
		MESSAGES.put(240, "No connection has been set for the command.");
		MESSAGES.put(400, "The query is invalid.");
		MESSAGES.put(402, "Join queries are not supported.");
		MESSAGES.put(405, "All key columns must be given in the WHERE clause of an UPDATE or DELETE statement.");
		MESSAGES.put(450, "The query cannot be executed: the cache is not enabled.");
		MESSAGES.put(500, "An error occurred.");
	}

	public static RsbException fromCode(int code) {
		String message = MESSAGES.get(code);
		// An unknown code still yields an error; code 999 gives the message "Error 999.".
		return create(code, message == null ? "Error " + code + "." : message);
	}

	public static RsbException fromCodeWithMessage(int code, String message) {
		return create(code, message);
	}

	public static RsbException create(int code, String message) {
		return new RsbException(String.valueOf(code), localize(message));
	}

	/** The exception itself when it is the engine's, else an error with its message and cause. */
	public static Exception wrap(Exception e) {
		// ConnectorException and SQLException are returned as they are; anything else becomes an
		// RsbException with code "ExecutionException" and keeps the original as its cause.
		if (e instanceof ConnectorException || e instanceof java.sql.SQLException) {
			return e;
		}
		return new RsbException("ExecutionException", StringUtil.getMessage(e), e);
	}

	public static RsbException functionError(String source, String message, Object[] args) {
		// With no arguments the message is used verbatim, so braces and apostrophes in it stay
		// literal; only a message with arguments goes through MessageFormat.
		return new EngineException(source, args == null || args.length == 0 ? message : localizeFormat(message, args));
	}

	public static RsbException create(String source, String message, Object[] args) {
		return functionError(source, message, args);
	}

	public static RsbException create(String source, String message) {
		return functionError(source, message, null);
	}

	public static RsbException create(String message) {
		// No source is given, so the resulting EngineException has a null code.
		return functionError(null, message, null);
	}

	public static RsbException createError(String source, String message) {
		return functionError(source, message, null);
	}

	public static RsbException createException(String source, String message, Object[] args) {
		return functionError(source, message, args);
	}

	public static String localize(String message) {
		return message;
	}

	public static String localizeFormat(String pattern, Object[] args) {
		// MessageFormat treats an apostrophe as a quote, so each one is doubled first; "can't {0}"
		// with "x" gives "can't x" rather than losing the placeholder.
		return MessageFormat.format(pattern.replace("'", "''"), args);
	}

	public static String format(String pattern, Object... args) {
		return localizeFormat(pattern, args);
	}
}
