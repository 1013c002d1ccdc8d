/*
 * Parses markup leniently in the constructor: text between tags is decoded into the open element,
 * stray end tags are ignored, an end tag closes every element opened after its match, and elements
 * left open end with the text. Each token records raw and content offsets into the source. select
 * walks a path from the root to set the current element, which getAttribute reads.
 */
package SylaVik;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An XML (or loose HTML) text parsed into a tree of {@link XmlToken}s, with a current element
 * selected by a path such as /Schema/Association[2] (1-based; steps match the local name).
 */
class SourceBuffer {
	/**
	 * Groups: the attribute name, then an optional value in double quotes, single quotes or bare;
	 * a name without a value gets the empty string.
	 */
	static final Pattern ATTRIBUTE = Pattern.compile("([^\\s=/>]+)(?:\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s\"'>]+))?");

	private final String source;
	private final XmlToken root = new XmlToken("");
	private XmlToken current = root;
	private String path = "";

	public SourceBuffer(String source) throws StreamException {
		this.source = source;
		XmlToken cur = root;
		int i = 0, n = source.length();
		while (i < n) {
			int lt = source.indexOf('<', i);
			if (lt < 0)
				lt = n;
			cur.text.append(decode(source.substring(i, lt)));
			if (lt == n)
				break;
			int gt = tagEnd(source, lt);
			if (gt < 0)
				throw new StreamException(101, "Unterminated markup at character " + lt + ".");
			String tag = source.substring(lt + 1, gt);
			i = gt + 1;
			// tag runs from after '<' to before '>', so it ends with ]]; the slice drops ![CDATA[
			// and ]] and keeps the text undecoded.
			if (tag.startsWith("![CDATA["))
				cur.text.append(tag, 8, tag.length() - 2);
			else if (tag.startsWith("/")) {
				String name = tag.substring(1).trim();
				// Walks up the open elements for one of this name; if found, each element from the
				// current one up to it gets contentEnd at this '<' and rawEnd past '>'.
				for (XmlToken t = cur; t != root; t = t.getParent())
					if (t.getName().equals(name)) {
						for (; cur != t.getParent(); cur = cur.getParent()) {
							cur.contentEnd = lt;
							cur.rawEnd = i;
						}
						break;
					}
			} else if (!tag.startsWith("!") && !tag.startsWith("?")) {
				// A tag ending in / is added as a child but not made current, so the following
				// content stays in the parent.
				boolean empty = tag.endsWith("/");
				String body = empty ? tag.substring(0, tag.length() - 1) : tag;
				int sp = 0;
				while (sp < body.length() && !Character.isWhitespace(body.charAt(sp)))
					sp++;
				XmlToken t = new XmlToken(body.substring(0, sp));
				t.rawStart = lt;
				// Content starts and ends right after the start tag until an end tag moves
				// contentEnd, so an empty element has empty content.
				t.contentStart = t.contentEnd = t.rawEnd = i;
				Matcher m = ATTRIBUTE.matcher(body.substring(sp));
				while (m.find())
					t.setAttribute(m.group(1), m.group(2) == null ? "" : decode(m.group(2).replaceAll("^[\"']|[\"']$", "")));
				cur.addChild(t);
				if (!empty)
					cur = t;
			}
		}
		// Elements still open end at the end of the text.
		for (; cur != root; cur = cur.getParent())
			cur.contentEnd = cur.rawEnd = n;
	}

	/** The '>' closing the markup that starts at lt (quotes, comments and CDATA skipped), or -1. */
	static int tagEnd(String s, int lt) {
		if (s.startsWith("<!--", lt))
			return end(s.indexOf("-->", lt + 4), 2);
		if (s.startsWith("<![CDATA[", lt))
			return end(s.indexOf("]]>", lt + 9), 2);
		// A '>' inside a quoted attribute value doesn't end the tag.
		char quote = 0;
		for (int j = lt + 1; j < s.length(); j++) {
			char c = s.charAt(j);
			if (quote != 0) {
				if (c == quote)
					quote = 0;
			} else if (c == '"' || c == '\'')
				quote = c;
			else if (c == '>')
				return j;
		}
		return -1;
	}

	private static int end(int found, int add) {
		return found < 0 ? -1 : found + add;
	}

	/** Resolves the predefined and numeric character references. */
	static String decode(String s) {
		if (s.indexOf('&') < 0)
			return s;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			int semi = s.indexOf(';', i);
			if (s.charAt(i) != '&' || semi < 0) {
				sb.append(s.charAt(i));
				continue;
			}
			String ref = s.substring(i + 1, semi);
			String rep = ref.equals("lt") ? "<" : ref.equals("gt") ? ">" : ref.equals("amp") ? "&"
					: ref.equals("quot") ? "\"" : ref.equals("apos") ? "'" : null;
			try {
				if (ref.startsWith("#x") || ref.startsWith("#X"))
					rep = new String(Character.toChars(Integer.parseInt(ref.substring(2), 16)));
				else if (ref.startsWith("#"))
					rep = new String(Character.toChars(Integer.parseInt(ref.substring(1))));
			} catch (IllegalArgumentException e) {
				rep = null;
			}
			// Unknown or bad references keep the '&' and go on char by char: "&lt;&#65;&x;" gives
			// "<A&x;".
			if (rep == null)
				sb.append('&');
			else {
				sb.append(rep);
				i = semi;
			}
		}
		return sb.toString();
	}

	public XmlToken getRoot() {
		return root;
	}

	public XmlToken getCurrent() {
		return current;
	}

	public String substring(int start, int end) {
		return source.substring(start, end);
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		// A path that finds nothing resets to the root and the empty path.
		if (!select(path)) {
			current = root;
			this.path = "";
		}
	}

	/** Makes the element at the path current; false (and nothing changes) if there is none. */
	public boolean select(String path) {
		XmlNode node = root;
		for (String step : path.split("/")) {
			if (step.length() == 0)
				continue;
			// A [n] suffix picks the nth matching child, counting from 1; empty steps are skipped,
			// so "" or "/" selects the root.
			int n = 1, br = step.indexOf('[');
			if (br > 0) {
				n = Integer.parseInt(step.substring(br + 1, step.indexOf(']', br)));
				step = step.substring(0, br);
			}
			XmlNode next = null;
			for (int i = 0; i < node.getChildCount() && next == null; i++) {
				XmlNode c = node.getChild(i);
				// A step matches a child's full name or its local name.
				if ((c.getName().equals(step) || c.getLocalName().equals(step)) && --n == 0)
					next = c;
			}
			if (next == null)
				return false;
			node = next;
		}
		current = (XmlToken) node;
		this.path = path;
		return true;
	}

	/** The current element's attribute, or "". */
	public String getAttribute(String name) {
		for (int i = 0; i < current.attributes.size(); i++) {
			XmlAttribute a = (XmlAttribute) current.attributes.get(i);
			// Matches the name as stored or with its prefix, and the first match wins; a missing
			// attribute and an empty one both give "".
			if (a.getName().equals(name) || (a.prefix + ":" + a.name).equals(name))
				return a.value;
		}
		return "";
	}
}
