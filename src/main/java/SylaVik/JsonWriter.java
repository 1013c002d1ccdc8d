package SylaVik;

/** Builds a JSON document from path/value pairs ("a/b/c" sets c in object b of object a). */
public class JsonWriter {
	private final JsonElement root = new JsonElement("", null, JsonElement.TYPE_OBJECT);
	private boolean indent = false;
	private boolean escape = true;

	public void setIndent(boolean indent) {
		this.indent = indent;
	}

	public void setEscape(boolean escape) {
		this.escape = escape;
	}

	public void addPath(String path, String value) {
		setTypedValue(path, value, JsonElement.TYPE_VALUE);
	}

	public void setValue(String path, String value) {
		addPath(path, value);
	}

	/** Sets the value at the path; a plain value is written as a string. */
	public void setTypedValue(String path, String value, int type) {
		JsonElement node = root;
		for (String step : path.split("/")) {
			if (step.length() == 0) continue;
			JsonElement next = null;
			for (int i = 0; i < node.getChildren().size() && next == null; i++)
				if (step.equals(node.getChild(i).getName())) next = node.getChild(i);
			if (next == null) {
				next = new JsonElement(step);
				node.addChild(next);
			}
			node = next;
		}
		node.setType(type);
		node.setValue(type == JsonElement.TYPE_VALUE ? quote(value) : value);
	}

	private String quote(String value) {
		if (value == null) return "null";
		if (!escape) return "\"" + value + "\"";
		StringBuilder sb = new StringBuilder("\"");
		for (char c : value.toCharArray()) {
			if (c == '"' || c == '\\') sb.append('\\').append(c);
			else if (c == '\n') sb.append("\\n");
			else if (c == '\r') sb.append("\\r");
			else if (c == '\t') sb.append("\\t");
			else if (c < ' ') sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return sb.append('"').toString();
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < root.getChildren().size(); i++) {
			sb.append(i > 0 ? "," : "");
			root.getChild(i).writeJson("  ", sb);
		}
		sb.append(root.getChildren().isEmpty() ? "}" : "\r\n}");
		return indent ? sb.toString() : sb.toString().replace("\r\n", "").replaceAll("\"(\\w*)\": ", "\"$1\":");
	}
}
