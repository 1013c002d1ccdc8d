package SylaVik;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The engine's row: named values in the order they were set, each name holding one or more
 * values. Names are looked up without regard to case.
 */
public class JsonRecord implements ResultRow {
	private static final class Entry {
		final String name;
		final List<String> values = new ArrayList<>();

		Entry(String name) {
			this.name = name;
		}
	}

	private final Map<String, Entry> entries = new LinkedHashMap<>();
	private String name;

	public JsonRecord() {
	}

	public JsonRecord(String name) {
		this.name = name;
	}

	private static String keyOf(String name) {
		return name.toLowerCase(Locale.ROOT);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The first value of the name, or null. */
	public String getValue(String name) {
		Entry e = entries.get(keyOf(name));
		return e == null || e.values.isEmpty() ? null : e.values.get(0);
	}

	public String get(String name) {
		return getValue(name);
	}

	public String getString(String name) {
		return getValue(name);
	}

	public String getAttribute(String name) {
		return getValue(name);
	}

	/** The value at the index, or null. */
	public String getValueAt(String name, int index) {
		Entry e = entries.get(keyOf(name));
		return e == null || index < 0 || index >= e.values.size() ? null : e.values.get(index);
	}

	public int getCount(String name) {
		Entry e = entries.get(keyOf(name));
		return e == null ? 0 : e.values.size();
	}

	public boolean contains(String name) {
		return entries.containsKey(keyOf(name));
	}

	/** Replaces the values of the name by one value. */
	public void setValue(String name, String value) {
		Entry e = entries.computeIfAbsent(keyOf(name), k -> new Entry(name));
		e.values.clear();
		e.values.add(value);
	}

	/** As put: a name ending in '#' adds a value (operations set repeated inputs so, e.g. "id#"). */
	public void set(String name, String value) {
		put(name, value);
	}

	/** Adds a value to the name's values (a trailing '#' of the name is dropped). */
	public void addValue(String name, String value) {
		String n = name.endsWith("#") ? name.substring(0, name.length() - 1) : name;
		entries.computeIfAbsent(keyOf(n), k -> new Entry(n)).values.add(value);
	}

	/** Sets the value; a name ending in '#' adds a value to the name without it. */
	public void put(String name, String value) {
		if (name.endsWith("#"))
			addValue(name.substring(0, name.length() - 1), value);
		else
			setValue(name, value);
	}

	public void remove(String name) {
		entries.remove(keyOf(name));
	}

	public String[] getColumnNames() {
		String[] names = new String[entries.size()];
		int i = 0;
		for (Entry e : entries.values())
			names[i++] = e.name;
		return names;
	}

	public String[] getNames() {
		return getColumnNames();
	}

	/** The first value of each name, in order. */
	public String[] getValues() {
		String[] values = new String[entries.size()];
		int i = 0;
		for (Entry e : entries.values())
			values[i++] = e.values.isEmpty() ? null : e.values.get(0);
		return values;
	}

	/** Copies every value of the other row, replacing values of the same name. */
	public void copyFrom(JsonRecord other) {
		for (Entry e : other.entries.values()) {
			Entry mine = entries.computeIfAbsent(keyOf(e.name), k -> new Entry(e.name));
			mine.values.clear();
			mine.values.addAll(e.values);
		}
	}

	public int size() {
		return entries.size();
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		for (Entry e : entries.values()) {
			if (sb.length() > 1)
				sb.append(", ");
			sb.append(e.name).append('=').append(e.values.size() == 1 ? e.values.get(0) : e.values);
		}
		return sb.append('}').toString();
	}

	/** The names matching a pattern where '*' stands for any text (case ignored). */
	public String[] findNames(String pattern) {
		java.util.regex.Pattern p = InputContext.wildcard(pattern);
		List<String> names = new ArrayList<>();
		for (Entry e : entries.values())
			if (p.matcher(e.name).matches())
				names.add(e.name);
		return names.toArray(new String[0]);
	}

	/** Copies every value of the other row, replacing values of the same name. */
	public void merge(JsonRecord other) {
		copyFrom(other);
	}
}
