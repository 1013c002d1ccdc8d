package SylaVik;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

/**
 * The driver's internal connection: its properties (names in any case), its log and its state.
 * JdbcFactory names it JDBCSupport.
 */
public class Connection2 implements DescriptionOptions {
	private final Properties properties = new Properties();
	private boolean open;

	/** Licence state, set by SalesforceConnection's key check. */
	public int evaluationLimit;
	public boolean keyCheckPending = true;

	/** Handed to every result set this connection makes. */
	public Properties resultProperties = properties;

	public Connection2(Properties info) {
		for (Map.Entry<Object, Object> e : info.entrySet()) {
			properties.setProperty(e.getKey().toString().toLowerCase(), String.valueOf(e.getValue()));
		}
	}

	public String getProperty(String name) {
		return properties.getProperty(name.toLowerCase());
	}

	public boolean getBooleanProperty(String name, boolean defaultValue) {
		String value = getProperty(name);
		return value == null || value.trim().length() == 0 ? defaultValue : "true".equalsIgnoreCase(value.trim());
	}

	/** Writes to the Logfile when level is at most Verbosity (default 1). */
	public void log(String message, int level) {
		String logfile = getProperty("logfile");
		if (logfile == null || logfile.length() == 0 || level > verbosity()) {
			return;
		}
		synchronized (this) {
			try (PrintWriter out = new PrintWriter(new FileWriter(logfile, true))) {
				out.println(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()) + " [" + level + "] " + message);
			} catch (IOException e) {
				// the log never stops the connection
			}
		}
	}

	private int verbosity() {
		try {
			return Integer.parseInt(getProperty("verbosity").trim());
		} catch (RuntimeException e) {
			return 1;
		}
	}

	public boolean isOpen() {
		return open;
	}

	public void connect() throws Exception {
		open = true;
		log("Connected.", 1);
	}

	public void disconnect() throws Exception {
		if (open) {
			open = false;
			log("Disconnected.", 1);
		}
	}
}
