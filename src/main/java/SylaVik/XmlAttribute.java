package SylaVik;

/** An attribute of an {@link XmlNode} or {@link XmlElement}: prefix:name="value". */
class XmlAttribute {
	String name = "";
	String value = "";
	String prefix = "";

	public XmlAttribute() {
	}

	/** Splits a qualified name (prefix:name) into prefix and name. */
	XmlAttribute(String qname, String value) {
		int colon = qname.indexOf(':');
		this.prefix = colon < 0 ? "" : qname.substring(0, colon);
		this.name = qname.substring(colon + 1);
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
