package SylaVik;

/**
 * An element of a CSDL (service metadata) document, read from the {@link SourceBuffer}
 * positioned on it: its name and the Namespace of the Schema it is in.
 */
class MetadataElement implements Cloneable {
	private String name = "";
	private String schemaNamespace = "";

	MetadataElement() {
	}

	MetadataElement(String name, SourceBuffer buffer) {
		this.name = name;
		XmlToken node = buffer.getCurrent();
		while (node != null && !node.getLocalName().equals("Schema"))
			node = node.getParent();
		if (node != null) {
			XmlAttribute ns = null;
			for (int i = 0; i < node.attributes.size(); i++)
				if (((XmlAttribute) node.attributes.get(i)).getName().equals("Namespace"))
					ns = (XmlAttribute) node.attributes.get(i);
			schemaNamespace = ns == null ? "" : ns.getValue();
		}
	}

	public String getName() {
		return name;
	}

	/** A name qualified by this element's schema namespace (Namespace.Name) without the namespace. */
	public String resolve(String qualifiedName) {
		if (qualifiedName == null)
			return "";
		if (schemaNamespace.length() > 0 && qualifiedName.startsWith(schemaNamespace + "."))
			return qualifiedName.substring(schemaNamespace.length() + 1);
		return qualifiedName;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
