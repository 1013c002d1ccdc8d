/*
 * Reads and writes the fields of an Atom entry held as an XmlNode tree. Getters look a child up by
 * name and return "" when the node or child is missing. Setters go through child, which creates
 * missing levels on the way. Format 3 keeps m:properties under content, and any other format puts
 * it directly under the entry. The no-argument constructor starts a fresh entry element with
 * format 3, no parent and empty base URL and source.
 */
package SylaVik;

import java.util.Vector;

/**
 * An Atom feed entry over its XML element: id, title, summary, category, author and the OData
 * properties (inside content, format 3, or directly under the entry).
 */
abstract class FeedEntry {
	protected XmlNode entryNode;
	protected XmlNode parentNode;
	private int format = 3;
	private String baseUrl = "";
	private String source = "";

	FeedEntry() {
		entryNode = new XmlNode("entry");
	}

	FeedEntry(XmlNode parent, XmlNode node, int format, String baseUrl) {
		this.parentNode = parent;
		this.entryNode = node;
		this.format = format;
		this.baseUrl = baseUrl;
	}

	public int getFormat() {
		return format;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public String getSource() {
		return source;
	}

	/** The URL the entry comes from. */
	public void setSource(String url) {
		source = url;
	}

	public String getId() {
		return childText(entryNode, "id");
	}

	public String getTitle() {
		return childText(entryNode, "title");
	}

	public String getSummary() {
		return childText(entryNode, "summary");
	}

	public String getCategory() {
		XmlNode n = entryNode.findChild("category");
		// A missing category element or term attribute gives "".
		XmlAttribute term = n == null ? null : findAttribute(n.attributes, "term");
		return term == null ? "" : term.getValue();
	}

	public String getAuthorName() {
		// childText accepts a null node, so an entry without an author element gives "" here and
		// in getAuthorEmail.
		return childText(entryNode.findChild("author"), "name");
	}

	public String getAuthorEmail() {
		return childText(entryNode.findChild("author"), "email");
	}

	public void setAuthorName(String name) {
		child(child(entryNode, "author"), "name").setValue(name);
	}

	public void setAuthorEmail(String email) {
		child(child(entryNode, "author"), "email").setValue(email);
	}

	/** Sets an OData property; a/b sets b inside the complex property a. */
	public void setProperty(String name, String value) {
		// For example, format 3 and name "Address/City" set
		// entry/content/m:properties/d:Address/d:City, creating each missing level.
		XmlNode n = format == 3 ? child(child(entryNode, "content"), "m:properties") : child(entryNode, "m:properties");
		for (String step : StringSplitter.split(name, "/"))
			n = child(n, "d:" + step);
		n.setValue(value);
	}

	protected XmlAttribute findAttribute(Vector attributes, String name) {
		for (int i = 0; i < attributes.size(); i++)
			if (((XmlAttribute) attributes.get(i)).getName().equals(name))
				return (XmlAttribute) attributes.get(i);
		return null;
	}

	private static String childText(XmlNode node, String localName) {
		XmlNode c = node == null ? null : node.findChild(localName);
		return c == null ? "" : c.getText();
	}

	private static XmlNode child(XmlNode node, String qname) {
		// Looks up by the part after the colon, or by the whole name when there is none. Only when
		// that lookup fails is a node created, and it gets the full prefixed name.
		XmlNode c = node.findChild(qname.substring(qname.indexOf(':') + 1));
		if (c == null)
			node.addChild(c = new XmlNode(qname));
		return c;
	}
}
