package SylaVik;

import java.util.StringTokenizer;
import java.util.Vector;

/** A member of the JSON tree JsonStreamParser builds: name ("" for an array item), value text, place in the source. */
public class DomNode {
	public int start;
	public int end;
	public StringBuffer text = new StringBuffer();
	private String name;
	private final DomNode parent;
	private final Vector children = new Vector();

	public DomNode(DomNode parent, String name, int start) {
		this.parent = parent;
		this.name = name;
		this.start = start;
	}

	public DomNode(DomNode parent, int start) {
		this(parent, "", start);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DomNode getParent() {
		return parent;
	}

	public Vector getChildren() {
		return children;
	}

	public void addChild(DomNode child) {
		children.add(child);
	}

	/**
	 * The node at the remaining steps: name, name[n] or [n] (n from 1, among the children of
	 * that name; [n] alone counts array items); "..". From the root the first step names it.
	 */
	public DomNode find(StringTokenizer steps, boolean fromRoot) {
		DomNode node = this;
		if (fromRoot && steps.hasMoreTokens() && !steps.nextToken().equals(name))
			return null;
		while (node != null && steps.hasMoreTokens()) {
			String step = steps.nextToken();
			if (step.equals("..")) {
				node = node.parent;
				continue;
			}
			int n = 1, br = step.indexOf('[');
			if (br >= 0) {
				n = Integer.parseInt(step.substring(br + 1, step.indexOf(']', br)).trim());
				step = step.substring(0, br);
			}
			DomNode next = null;
			for (int i = 0; i < node.children.size() && next == null; i++) {
				DomNode c = (DomNode) node.children.get(i);
				if (c.name.equals(step) && --n == 0)
					next = c;
			}
			node = next;
		}
		return node;
	}

	/** The path from the root: /json/a/[2]. */
	public String getPath() {
		if (parent == null)
			return "/" + name;
		String step = name;
		if (name.length() == 0)
			step = "[" + (parent.children.indexOf(this) + 1) + "]";
		return parent.getPath() + "/" + step;
	}
}
