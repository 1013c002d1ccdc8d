/*
 * Plain holder of an attribute's name, namespace URI, prefix and value, set by the constructor;
 * the fields are public and also read through getters.
 */
package SylaVik;

/** An attribute of a parsed element or script tag. */
public class Attribute {
	public String name;
	public String namespaceUri;
	public String prefix;
	public String value;

	public Attribute(String name, String namespaceUri, String prefix, String value) {
		this.name = name;
		this.namespaceUri = namespaceUri;
		this.prefix = prefix;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getNamespaceUri() {
		return namespaceUri;
	}
}
