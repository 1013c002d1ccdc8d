package SylaVik;

import java.util.Hashtable;

/** Name/value pairs kept for a session; read() and write() give the pairs for reading or changing. */
public class SessionStore {
	private final Hashtable<String, String> values = new Hashtable<>();

	public SessionStore read() {
		return this;
	}

	public SessionStore write() {
		return this;
	}

	public String get(String name) {
		return values.get(name);
	}

	public String[] keys() {
		return values.keySet().toArray(new String[0]);
	}

	public void put(String name, String value) {
		if (value == null)
			values.remove(name);
		else
			values.put(name, value);
	}
}
