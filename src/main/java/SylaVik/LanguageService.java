/*
 * Keeps named records in a table keyed by lower-cased name. The first lookup of a name creates an
 * empty record, so getRecord and its three aliases never return null.
 */
package SylaVik;

import java.util.Hashtable;

/** The engine's named items that operations read: "_connection", "_query", "_input". */
public class LanguageService {
	protected Hashtable<String, JsonRecord> records = new Hashtable<String, JsonRecord>();

	public JsonRecord getRecord(String name) {
		JsonRecord r = records.get(name.toLowerCase());
		// The new record keeps the caller's casing as its name.
		if (r == null) records.put(name.toLowerCase(), r = new JsonRecord(name));
		return r;
	}

	public void setRecord(String name, JsonRecord record) {
		records.put(name.toLowerCase(), record);
	}

	public JsonRecord getRow(String name) {
		return getRecord(name);
	}

	public JsonRecord getHidden(String name) {
		return getRecord(name);
	}

	public JsonRecord getItem(String name) {
		return getRecord(name);
	}
}
