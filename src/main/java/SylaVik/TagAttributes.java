package SylaVik;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A node of the parser's DOM: the element's name, attributes, namespaces, text and children, and
 * its offsets in the source.
 */
public class TagAttributes {
	public Vector attributes;
	public Vector namespaces;
	public int elementStart;
	public int elementEnd;
	public int contentStart;
	public int contentEnd;
	public int line;
	public StringBuffer textContent = new StringBuffer();
	protected QualifiedName qname;
	protected TagAttributes parent;
	protected Vector children = new Vector();
	protected XmlParser parser;
	/** The script's own: the position of the tag, its script, its handler, and a script it includes locally. */
	public int position;
	public Script document;
	public Includable handler;
	public Script localScript;

	public TagAttributes(TagAttributes parent, QualifiedName qname, Vector attributes, Vector namespaces,
			int elementStart, int contentStart, XmlParser parser, int line) {
		this.parent = parent;
		this.qname = qname;
		this.attributes = attributes;
		this.namespaces = namespaces;
		this.elementStart = elementStart;
		this.contentStart = contentStart;
		this.parser = parser;
		this.line = line;
	}

	public TagAttributes getRoot() {
		return parent == null ? this : parent.getRoot();
	}

	public TagAttributes getParent() {
		return parent;
	}

	public void setParent(TagAttributes parent) {
		this.parent = parent;
	}

	public void addChild(TagAttributes child) {
		children.add(child);
	}

	public Vector getChildren() {
		return children;
	}

	public int getChildCount() {
		return children.size();
	}

	public TagAttributes getChild(int index) {
		return (TagAttributes) children.elementAt(index);
	}

	public String getName() {
		return qname.localName;
	}

	public String getQualifiedName() {
		return qname.name;
	}

	public String getPrefix() {
		return qname.prefix;
	}

	public String getNamespaceUri() {
		return qname.namespaceUri;
	}

	public String getText() {
		return textContent.toString();
	}

	/** The source between the start and end tags, if the parser kept it. */
	public String getContent() {
		return parser == null || parser.sourceBuffer == null ? getText() : parser.substringSource(contentStart, contentEnd);
	}

	/** The position of this node among its parent's children. */
	public int getIndex() {
		return parent == null ? 0 : parent.children.indexOf(this);
	}

	public String getAttribute(String name) {
		for (int i = 0; i < attributes.size(); i++) {
			Attribute a = (Attribute) attributes.elementAt(i);
			if (a.getName().equals(name)) return a.getValue();
		}
		return null;
	}

	public String resolvePrefix(String prefix) {
		for (TagAttributes t = this; t != null; t = t.parent) {
			for (int i = 0; t.namespaces != null && i < t.namespaces.size(); i++) {
				Namespace ns = (Namespace) t.namespaces.elementAt(i);
				if (ns.getPrefix().equals(prefix)) return ns.getUri();
			}
		}
		return "";
	}

	/** The absolute path of the node: its element names from the root, "[n]" from the second same-named sibling. */
	public String getPath() {
		if (parent == null) return "/" + qname.name;
		int n = 1;
		for (int i = 0; i < getIndex(); i++)
			if (parent.getChild(i).qname.name.equals(qname.name)) n++;
		return parent.getPath() + "/" + qname.name + (n > 1 ? "[" + n + "]" : "");
	}

	/**
	 * Follows the steps of a path: "name", "name[n]" (n-th child of the name, from 1), "[n]" (n-th
	 * child), "*", ".", "..". An absolute path begins at this node, which must match the first step.
	 */
	public TagAttributes find(StringTokenizer steps, boolean absolute) {
		TagAttributes node = this;
		if (absolute) {
			String first = steps.nextToken();
			if (!matches(first, qname) || index(first) > 1) return null;
		}
		while (node != null && steps.hasMoreTokens()) {
			String step = steps.nextToken();
			if (step.equals(".")) continue;
			if (step.equals("..")) {
				node = node.parent;
				continue;
			}
			int n = index(step), count = 0;
			TagAttributes found = null;
			for (int i = 0; i < node.children.size() && found == null; i++) {
				TagAttributes c = node.getChild(i);
				if ((step.startsWith("[") || matches(step, c.qname)) && ++count == n) found = c;
			}
			node = found;
		}
		return node;
	}

	private static int index(String step) {
		int b = step.indexOf('[');
		return b < 0 ? 1 : Integer.parseInt(step.substring(b + 1, step.indexOf(']', b)).trim());
	}

	private static boolean matches(String step, QualifiedName name) {
		int b = step.indexOf('[');
		String s = b < 0 ? step : step.substring(0, b);
		return s.equals("*") || s.equals(name.name) || s.equals(name.localName);
	}
}
