package SylaVik;

import java.util.Vector;

/**
 * An XML element: name (as written, with its prefix), text, attributes and child elements.
 * XPathXmlWriter builds a document of them; feed entries read them.
 */
public class XmlNode {
	private String name;
	private String namespace = "";
	private XmlNode parent;
	StringBuffer text = new StringBuffer();
	Vector attributes = new Vector();
	private final Vector children = new Vector();

	public XmlNode(String name) {
		this.name = name;
	}

	/** A node holding the value, or holding it in the attribute when attrName is given. */
	public XmlNode(String name, String value, String attrName, XmlNode parent) {
		this.name = name;
		if (parent != null)
			parent.addChild(this);
		if (attrName != null && attrName.length() > 0)
			setAttribute(attrName, value);
		else if (value != null)
			text.append(value);
	}

	public String getName() {
		return name;
	}

	public String getQualifiedName() {
		return name;
	}

	public String getLocalName() {
		return name.substring(name.indexOf(':') + 1);
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getText() {
		return text.toString();
	}

	public void setValue(String value) {
		text.setLength(0);
		text.append(value);
	}

	/** Sets (or adds) the attribute; an empty name is ignored. */
	public void setAttribute(String qname, String value) {
		if (qname == null || qname.length() == 0)
			return;
		XmlAttribute attr = new XmlAttribute(qname, value);
		for (int i = 0; i < attributes.size(); i++) {
			XmlAttribute a = (XmlAttribute) attributes.get(i);
			if (a.name.equals(attr.name) && a.prefix.equals(attr.prefix)) {
				a.value = value;
				return;
			}
		}
		attributes.add(attr);
	}

	public XmlNode getParent() {
		return parent;
	}

	public Vector getChildren() {
		return children;
	}

	public int getChildCount() {
		return children.size();
	}

	public XmlNode getChild(int i) {
		return (XmlNode) children.get(i);
	}

	public void addChild(XmlNode child) {
		child.parent = this;
		children.add(child);
	}

	public XmlNode getFirstChild() {
		return children.isEmpty() ? null : getChild(0);
	}

	public XmlNode getNextSibling() {
		if (parent == null)
			return null;
		int i = parent.children.indexOf(this) + 1;
		return i < parent.children.size() ? parent.getChild(i) : null;
	}

	/** The first child of that local name, or null. */
	public XmlNode findChild(String localName) {
		for (int i = 0; i < children.size(); i++)
			if (getChild(i).getLocalName().equals(localName))
				return getChild(i);
		return null;
	}

	/** Writes the element; its text (already escaped) only when it has no child elements. */
	public void write(String indent, StringBuilder sb) {
		sb.append(indent).append('<').append(name);
		for (int i = 0; i < attributes.size(); i++) {
			XmlAttribute a = (XmlAttribute) attributes.get(i);
			sb.append(' ').append(a.prefix.length() > 0 ? a.prefix + ":" : "").append(a.name).append("=\"").append(a.value).append('"');
		}
		if (children.isEmpty() && text.length() == 0) {
			sb.append("/>");
			return;
		}
		sb.append('>');
		if (children.isEmpty())
			sb.append(text);
		for (int i = 0; i < children.size(); i++)
			getChild(i).write(indent, sb);
		sb.append("</").append(name).append('>');
	}
}
