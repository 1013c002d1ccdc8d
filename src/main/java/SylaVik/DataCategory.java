package SylaVik;

/** Broad kind of a value's data type. */
public enum DataCategory {
	/**
	 * String and Number share names with java.lang types; write DataCategory.String where both are
	 * in scope.
	 */
	String, Number, Bool, Null
}
