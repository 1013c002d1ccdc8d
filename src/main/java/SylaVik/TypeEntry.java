package SylaVik;

/** An element and the type its xsi:type attribute names. */
public class TypeEntry {
	public String elementName;
	/**
	 * Both fields are public and stay null until set.
	 */
	public String typeName;
}
