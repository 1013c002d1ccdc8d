package SylaVik;

/**
 * Builds a JSON document from (path, value) pairs, as XPathXmlWriter builds XML: each step
 * of /a/b[1]/c names a member (b[1] is the second b), made when missing. The tree is of
 * {@link JsonElement}s under an unnamed root object.
 */
public class JsonWriter {
	/**
	 * Member names come from path steps; the root's own name is not checked by any path step.
	 */
	private final JsonElement root = new JsonElement("json");
	private boolean indent = true;
	private boolean escape = true;

	public JsonWriter() throws ConnectorException {
	}

	public void setIndent(boolean indent) {
		this.indent = indent;
	}

	public void setEscape(boolean escape) {
		this.escape = escape;
	}

	/** Sets the member at the path to the text, written as a JSON string. */
	public void addPath(String path, String text) throws ConnectorException {
		setValue(path, "\"" + (escape ? escapeJson(text) : text) + "\"");
	}

	/** Sets the member at the path to a JSON value given as it is written (string, number, ...). */
	public void setValue(String path, String json) throws ConnectorException {
		elementAt(path).setValue(json);
	}

	/** Sets the member at the path to an array or object whose content is given as written. */
	public void setTypedValue(String path, String json, int type) throws ConnectorException {
		JsonElement element = elementAt(path);
		element.setType(type);
		element.setValue(json);
	}

	private JsonElement elementAt(String path) throws ConnectorException {
		JsonElement node = root;
		// '@' is treated as '/', so "/a/@b" and "/a/b" reach the same member. Empty steps from a
		// leading or doubled '/' are skipped.
		for (String step : path.replace('@', '/').split("/")) {
			if (step.length() == 0)
				continue;
			int index = 0, br = step.indexOf('[');
			if (br >= 0) {
				index = StringUtil.parseInt(step.substring(br + 1, step.indexOf(']', br)));
				step = step.substring(0, br);
			}
			JsonElement next = null;
			// The index counts down only on members with the same name, so b[1] skips one b. If
			// too few exist, one new b is appended: b[5] under a single b gives the second b.
			for (int i = 0; i < node.getChildren().size() && next == null; i++)
				if (node.getChild(i).getName().equals(step) && index-- == 0)
					next = node.getChild(i);
			if (next == null) {
				next = new JsonElement(step);
				node.addChild(next);
			}
			node = next;
		}
		return node;
	}

	static String escapeJson(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20)
						sb.append(String.format("\\u%04x", (int) c));
					else
						sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		root.writeJson("", sb);
		// Without indent, every CR LF and the spaces after it are removed, including any raw CR LF
		// in text added with escape off.
		return indent ? sb.toString() : sb.toString().replaceAll("\r\n *", "");
	}
}
