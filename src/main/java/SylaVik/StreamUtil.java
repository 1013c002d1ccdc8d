package SylaVik;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/** Static stream and table helpers. */
public class StreamUtil {
	public static BufferedReader openReader(InputStream in) {
		return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
	}

	public static Object getEntry(Hashtable table, String key) {
		return key == null ? null : table.get(key);
	}

	public static void putEntry(Hashtable table, String key, Object value) {
		if (key != null && value != null) table.put(key, value);
	}
}
