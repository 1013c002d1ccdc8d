package SylaVik;

import java.util.Vector;

/** A node of the XML that {@link XPathXmlWriter} builds; its value is already escaped. */
public class XmlNode {
	private String name;
	private String value;
	private final Vector attributes = new Vector();
	private final Vector children = new Vector();

	/** A node; with an attribute name the value is that attribute's, else the node's text. */
	public XmlNode(String name, String value, String attributeName, XmlNode parent) {
		this.name = name;
		if (StringUtil.isNullOrEmpty(attributeName)) this.value = value;
		else setAttribute(attributeName, value);
		if (parent != null) parent.addChild(this);
	}

	public String getName() {
		return name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setAttribute(String name, String value) {
		if (StringUtil.isNullOrEmpty(name)) return;
		for (int i = 0; i < attributes.size(); i += 2)
			if (attributes.get(i).equals(name)) {
				attributes.set(i + 1, value);
				return;
			}
		attributes.add(name);
		attributes.add(value);
	}

	public Vector getChildren() {
		return children;
	}

	public XmlNode getChild(int index) {
		return (XmlNode) children.get(index);
	}

	public void addChild(XmlNode child) {
		children.add(child);
	}

	/** Writes the node; only a node without children writes its text. */
	public void write(String indent, StringBuilder sb) {
		sb.append(indent).append('<').append(name);
		for (int i = 0; i < attributes.size(); i += 2)
			sb.append(' ').append(attributes.get(i)).append("=\"").append(attributes.get(i + 1)).append('"');
		sb.append('>');
		if (children.isEmpty() && value != null) sb.append(value);
		for (int i = 0; i < children.size(); i++)
			getChild(i).write(indent, sb);
		sb.append("</").append(name).append('>');
	}
}
