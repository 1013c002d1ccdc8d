package SylaVik;

/** A row of named, possibly repeated values; {@link JsonRecord} is the row the engine makes. */
public interface ResultRow {
	String getValue(String name);

	void setValue(String name, String value);

	String[] getColumnNames();

	/** The first value of the name, or null (the name RssItemWriter uses). */
	default String get(String name) {
		return getValue(name);
	}

	default void set(String name, String value) {
		setValue(name, value);
	}

	/** The number of values of the name, and the value at an index (from 0). */
	default int getCount(String name) {
		return getValue(name) == null ? 0 : 1;
	}

	default String getValueAt(String name, int index) {
		return index == 0 ? getValue(name) : null;
	}

	/** The first value of the name (the name QueryExecutor uses). */
	default String getString(String name) {
		return getValue(name);
	}
}
