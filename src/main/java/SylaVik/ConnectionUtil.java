package SylaVik;

/** The connection of an operation: its context's own, or one opened from a connection string (Name=Value;...). */
public class ConnectionUtil {
	public static InternalConnection openConnection(String connectionString) {
		java.util.Properties properties = new java.util.Properties();
		for (String pair : connectionString.split(";")) {
			int eq = pair.indexOf('=');
			if (eq > 0) properties.setProperty(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
		}
		return new InternalConnection(properties);
	}

	/** The connection whose script or operation runs in the context. */
	public static InternalConnection getConnection(InputContext context) {
		return (InternalConnection) context.getService("connection");
	}

	/** Copies the values of a row into an output row. */
	public static void copyRow(JsonRecord row, Object target) {
		StringUtil.copyValues(row, (JsonRecord) target, true);
	}
}
