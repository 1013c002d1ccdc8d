/*
 * Parses iCalendar text once, in the constructor, into a tree under an unnamed root and then
 * serves reads from it: find resolves a slash path, moveTo makes the node it finds current, and
 * getValue, getAttribute and readRaw read that current node. Each component also keeps its own
 * lines verbatim, nested components included. Unbalanced BEGIN and END lines raise a
 * TelnetException.
 */
package SylaVik;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A parsed iCalendar text, read by paths such as /VCALENDAR/VTIMEZONE/TZID (a step may carry a
 * 1-based [n]). Components (BEGIN:X ... END:X) and properties are nodes; a property's parameters
 * are its attributes.
 */
class XmlNodeReader {
	private static class Node {
		final String name;
		final Node parent;
		String value = "";
		final Hashtable params = new Hashtable();
		final Vector children = new Vector();
		final StringBuilder raw = new StringBuilder();

		Node(String name, Node parent) {
			this.name = name;
			this.parent = parent;
		}
	}

	private final Node root = new Node("", null);
	private Node current = root;

	public XmlNodeReader(String ical) {
		// Unfolds lines first: CRLF becomes LF, then a newline followed by a space or tab is
		// removed, joining continuation lines to the line before.
		String text = ical.replace("\r\n", "\n").replace("\n ", "").replace("\n\t", "");
		Node comp = root;
		for (String line : text.split("\n")) {
			if (line.length() == 0)
				continue;
			int colon = line.indexOf(':');
			// E.g. "SUMMARY;LANGUAGE=en:Hi" gives name SUMMARY, parameter LANGUAGE=en and value
			// Hi; a line without a colon has an empty value.
			String head = colon < 0 ? line : line.substring(0, colon);
			String value = colon < 0 ? "" : line.substring(colon + 1);
			String[] parts = head.split(";");
			String name = parts[0].toUpperCase();
			// The new component becomes current before the raw step, so its own BEGIN line is the
			// first line of its raw text.
			if (name.equals("BEGIN")) {
				Node c = new Node(value.toUpperCase(), comp);
				comp.children.add(c);
				comp = c;
			}
			// Appends the line to every open component up to the root, so a parent's raw text
			// includes its children's lines; END is appended before comp moves up.
			for (Node n = comp; n != root; n = n.parent)
				n.raw.append(line).append("\r\n");
			if (name.equals("END")) {
				// END must name the innermost open component, compared case-insensitively.
				if (comp == root || !comp.name.equals(value.toUpperCase()))
					throw new TelnetException(704, "Unexpected END:" + value + ".");
				comp = comp.parent;
			} else if (!name.equals("BEGIN")) {
				Node p = new Node(name, comp);
				// Escaped \n or \N become newlines; other escapes stay as written.
				p.value = value.replace("\\n", "\n").replace("\\N", "\n");
				for (int i = 1; i < parts.length; i++) {
					int eq = parts[i].indexOf('=');
					// eq > 0 skips parts that have no '=' or an empty name.
					if (eq > 0)
						p.params.put(parts[i].substring(0, eq).toUpperCase(), parts[i].substring(eq + 1));
				}
				comp.children.add(p);
			}
		}
		if (comp != root)
			throw new TelnetException(704, "Missing END:" + comp.name + ".");
	}

	private Node find(String path) {
		Node node = root;
		for (String step : path.split("/")) {
			if (step.length() == 0)
				continue;
			int n = 1;
			int br = step.indexOf('[');
			// br > 0 leaves a step that begins with '[' whole; n counts down on each name match,
			// so VEVENT[2] picks the second child named VEVENT, ignoring case.
			if (br > 0) {
				n = Integer.parseInt(step.substring(br + 1, step.indexOf(']')));
				step = step.substring(0, br);
			}
			Node next = null;
			for (int i = 0; i < node.children.size() && next == null; i++) {
				Node c = (Node) node.children.get(i);
				if (c.name.equalsIgnoreCase(step) && --n == 0)
					next = c;
			}
			// A missing step leaves the whole path unresolved.
			if (next == null)
				return null;
			node = next;
		}
		return node;
	}

	public boolean hasNode(String path) {
		return find(path) != null;
	}

	public void moveTo(String path) throws TelnetException {
		Node node = find(path);
		if (node == null)
			throw new TelnetException(705, "Node not found: " + path + ".");
		// A failed move throws first, so current keeps its earlier node.
		current = node;
	}

	/** The current property's value. */
	public String getValue() {
		// Empty for component nodes, since only property nodes are given a value.
		return current.value;
	}

	/** A parameter of the current property, or "". */
	public String getAttribute(String name) {
		String v = (String) current.params.get(name.toUpperCase());
		return v == null ? "" : v;
	}

	/** The current component's text, BEGIN to END. */
	public String readRaw() {
		// Empty for the root and for property nodes, since only components receive raw lines.
		return current.raw.toString();
	}
}
