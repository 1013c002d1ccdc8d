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
}
