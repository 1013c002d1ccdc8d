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

	/** An object from its serialized form (Java serialization), or a new instance of a class. */
	public static Object deserialize(Object value) throws Exception {
		if (value instanceof Class) {
			return ((Class) value).getDeclaredConstructor().newInstance();
		}
		try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream((byte[]) value))) {
			return in.readObject();
		}
	}
}
