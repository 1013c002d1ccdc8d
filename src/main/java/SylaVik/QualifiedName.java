package SylaVik;

/** An element or attribute name split into prefix and local name, with its namespace URI. */
public class QualifiedName {
	public String prefix = "";
	public String localName;
	public String namespaceUri = "";
	public String name;

	public QualifiedName(String name) {
		this.name = name;
		int colon = name.indexOf(':');
		localName = name.substring(colon + 1);
		if (colon > 0) prefix = name.substring(0, colon);
	}

	public QualifiedName(String prefix, String localName, String namespaceUri, String name) {
		this.prefix = prefix;
		this.localName = localName;
		this.namespaceUri = namespaceUri;
		this.name = name;
	}
}
