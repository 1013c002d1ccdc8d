package SylaVik;

import java.util.Hashtable;

/** The engine's numbered errors (the number is the code) and the wrapping of other exceptions. */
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
		return create(code, message == null ? "Error " + code + "." : message);
	}

	public static RsbException fromCodeWithMessage(int code, String message) {
		return create(code, message);
	}

	public static RsbException create(int code, String message) {
		return new RsbException(String.valueOf(code), ErrorFactory2.localize(message));
	}

	public static RsbException create(String source, String message, Object[] args) {
		return ErrorFactory2.create(source, message, args);
	}

	/** The exception itself when it is the engine's, else an error with its message and cause. */
	public static Exception wrap(Exception e) {
		if (e instanceof ConnectorException || e instanceof java.sql.SQLException) {
			return e;
		}
		return new RsbException("ExecutionException", StringUtil.getMessage(e), e);
	}
}
