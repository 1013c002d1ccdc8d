package SylaVik;

import java.util.Hashtable;
import java.util.Vector;

/** An XML document as a DOM whose elements at a path are read as tables of their texts. */
public class XmlTree {
	private final TagAttributes root;

	public XmlTree(InputContext context, String xml) throws RsbException {
		XmlParser parser = new XmlParser(null, null);
		try {
			parser.parse(xml, true);
		} catch (ExceptionUtils e) {
			throw new DecodeException("The XML document could not be parsed: " + e.getMessage());
		}
		root = parser.findNode("/");
	}

	/**
	 * The elements at the path (steps match local names), each as a table: its own name and the
	 * relative paths of its descendants ('/'-joined local names) to their texts, repeated ones as a Vector.
	 */
	public Vector select(String path) {
		Vector nodes = new Vector(), out = new Vector();
		String[] steps = path.replaceFirst("^/", "").split("/");
		if (root != null && local(steps[0]).equals(root.getName())) collect(root, steps, 1, nodes);
		for (int i = 0; i < nodes.size(); i++) {
			TagAttributes n = (TagAttributes) nodes.get(i);
			Hashtable table = new Hashtable();
			table.put(n.getName(), n.getText());
			addDescendants(n, "", table);
			out.add(table);
		}
		return out;
	}

	private static String local(String step) {
		return step.substring(step.indexOf(':') + 1);
	}

	private void collect(TagAttributes node, String[] steps, int i, Vector found) {
		if (i == steps.length) {
			found.add(node);
			return;
		}
		for (int c = 0; c < node.getChildCount(); c++)
			if (node.getChild(c).getName().equals(local(steps[i]))) collect(node.getChild(c), steps, i + 1, found);
	}

	private void addDescendants(TagAttributes node, String prefix, Hashtable table) {
		for (int c = 0; c < node.getChildCount(); c++) {
			TagAttributes child = node.getChild(c);
			String key = prefix + child.getName();
			Object old = table.get(key);
			if (old == null) table.put(key, child.getText());
			else if (old instanceof Vector) ((Vector) old).add(child.getText());
			else {
				Vector v = new Vector();
				v.add(old);
				v.add(child.getText());
				table.put(key, v);
			}
			addDescendants(child, key + "/", table);
		}
	}
}
