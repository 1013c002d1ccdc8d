package SylaVik;

/** Reads "name=value" pairs separated by ';' (values may be quoted) one after the other. */
class PropertyTokenizer {
	private final String text;
	private int pos = 0;

	PropertyTokenizer(String text) {
		this.text = text == null ? "" : text;
	}

	/** The next pair, or null at the end; a name without '=' has a null value. */
	NameValuePair2 next() {
		while (pos < text.length() && (text.charAt(pos) == ';' || Character.isWhitespace(text.charAt(pos)))) pos++;
		if (pos >= text.length()) return null;
		NameValuePair2 pair = new NameValuePair2();
		int start = pos;
		while (pos < text.length() && text.charAt(pos) != '=' && text.charAt(pos) != ';') pos++;
		pair.name = text.substring(start, pos).trim();
		if (pos < text.length() && text.charAt(pos) == '=') {
			pos++;
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
			StringBuilder value = new StringBuilder();
			char quote = pos < text.length() && (text.charAt(pos) == '"' || text.charAt(pos) == '\'') ? text.charAt(pos++) : 0;
			while (pos < text.length() && (quote != 0 ? text.charAt(pos) != quote : text.charAt(pos) != ';'))
				value.append(text.charAt(pos++));
			if (quote != 0) pos++;
			pair.value = quote != 0 ? value.toString() : value.toString().trim();
		}
		return pair;
	}
}
