/*
 * Turns text fed in pieces into markup events on the owning CachingXmlStream and remembers what it
 * saw for lookups. append splits the text at tags and keeps an unfinished tail in pending for the
 * next call. For content kind 5 it hands the data to a StreamParser instead, whose callbacks reuse
 * the same start, end and text steps. Parallel stacks of open names and their text give each event
 * its depth and, on close, the element's path and own text. With caching on, closed paths go to
 * items and the first text of each path to itemText, which select and getData read.
 */
package SylaVik;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The worker of {@link CachingXmlStream}: parses the text fed to it (XML or loose HTML, or JSON
 * when the content kind is 5) as it arrives, fires the markup events on the stream, and keeps
 * the content, the text and each element's text by path (items) for select/getData.
 */
class ContentCache implements ParseListener {
	private static final String HTML_EMPTY = ",br,hr,img,input,link,meta,";

	private final CachingXmlStream handler;
	private final Object settings;
	/**
	 * One flag covers both the content copy and the item records; both setter pairs change this
	 * same value.
	 */
	private boolean cache = true;
	private boolean parsingStrings = true;
	private boolean ignoringExtraChars;
	private boolean firingEventsOnBrackets;

	private final StringBuilder content = new StringBuilder();
	private final StringBuilder text = new StringBuilder();
	private final Vector items = new Vector();
	private final Hashtable itemText = new Hashtable();
	private String pending = "";
	private final Vector open = new Vector();
	private final Vector openText = new Vector();
	private StreamParser json;
	private String selected;

	ContentCache(CachingXmlStream handler, Object settings) {
		this.handler = handler;
		this.settings = settings;
	}

	/**
	 * Drops only the parse state, so cached content and items survive; clear also empties those.
	 */
	public void reinitialize() {
		pending = "";
		open.clear();
		openText.clear();
		json = null;
	}

	public void clear() {
		reinitialize();
		content.setLength(0);
		text.setLength(0);
		items.clear();
		itemText.clear();
		selected = null;
	}

	public void append(String data) {
		if (cache)
			content.append(data);
		if (handler.getContentKind() == 5) {
			if (json == null) {
				json = new StreamParser();
				json.setListener(this);
				json.config("SupportStreamingInput=True");
				// This is read only when the parser is created, so a later change needs
				// reinitialize or clear first.
				json.config("FireEventsOnBrackets=" + firingEventsOnBrackets);
			}
			try {
				json.input(data);
			} catch (ExceptionUtils e) {
				// With ignoringExtraChars set, a parse error is dropped only while no element is
				// open.
				if (!ignoringExtraChars || !open.isEmpty())
					throw new StreamException(e, e.getErrorCode(), e.getMessage());
			}
			return;
		}
		String s = pending + data;
		int pos = 0;
		while (pos < s.length()) {
			int lt = s.indexOf('<', pos);
			if (lt != pos) {
				onText(SourceBuffer.decode(s.substring(pos, lt < 0 ? s.length() : lt)));
				if (lt < 0) {
					pos = s.length();
					break;
				}
				pos = lt;
			}
			// An incomplete tag ends the loop; it stays in pending and is parsed once later data
			// completes it.
			int gt = SourceBuffer.tagEnd(s, lt);
			if (gt < 0)
				break;
			pos = gt + 1;
			tag(s.substring(lt + 1, gt));
		}
		pending = s.substring(pos);
	}

	private void tag(String tag) {
		if (tag.startsWith("!--"))
			return;
		if (tag.startsWith("![CDATA[")) {
			// The closing '>' is already cut off, so 8 and 2 strip '![CDATA[' and ']]'; the
			// content is passed on undecoded.
			onText(tag.substring(8, tag.length() - 2));
		} else if (tag.startsWith("?") || tag.startsWith("!")) {
			int sp = tag.indexOf(' ');
			handler.onTag(sp < 0 ? tag : tag.substring(0, sp), sp < 0 ? "" : tag.substring(sp + 1).replaceAll("\\?$", "").trim());
		} else if (tag.startsWith("/")) {
			String name = tag.substring(1).trim();
			// Elements opened after the named one are closed as left open. With a, b, c open, '/b'
			// closes c by onCloseTag, then b by onEndTag; an unmatched end tag is ignored.
			int at = open.lastIndexOf(name);
			while (at >= 0 && open.size() > at)
				end((String) open.lastElement(), open.size() - 1 == at);
		} else {
			boolean empty = tag.endsWith("/");
			String body = (empty ? tag.substring(0, tag.length() - 1) : tag).trim();
			int sp = 0;
			while (sp < body.length() && !Character.isWhitespace(body.charAt(sp)))
				sp++;
			String qname = body.substring(0, sp);
			int colon = qname.indexOf(':');
			start(qname, body.substring(sp).trim(), colon < 0 ? "" : qname.substring(0, colon));
			if (empty || handler.getContentKind() == 1 && HTML_EMPTY.contains("," + qname.toLowerCase() + ","))
				end(qname, false);
		}
	}

	private void start(String name, String attributes, String prefix) {
		handler.onStartTag(name, open.size(), attributes, prefix);
		open.add(name);
		openText.add(new StringBuilder());
	}

	/** Closes the innermost open element: by its end tag, or as empty / left open (onCloseTag). */
	private void end(String name, boolean endTag) {
		// The path is built before popping, so it ends with this element, as in /root/item.
		StringBuilder path = new StringBuilder();
		for (int i = 0; i < open.size(); i++)
			path.append('/').append(open.get(i));
		String value = openText.lastElement().toString();
		open.remove(open.size() - 1);
		openText.remove(openText.size() - 1);
		if (endTag)
			handler.onEndTag(open.size(), name);
		else
			handler.onCloseTag(open.size(), name);
		if (cache) {
			items.add(path.toString());
			// items gets every occurrence in close order, so children precede parents; itemText
			// keeps the first element's own text, without its children's.
			if (!itemText.containsKey(path.toString()))
				itemText.put(path.toString(), value);
		}
	}

	private void onText(String s) {
		// Whitespace outside any element is dropped; inside an element it is kept.
		if (s.length() == 0 || (open.isEmpty() && s.trim().length() == 0))
			return;
		text.append(s);
		if (!openText.isEmpty())
			((StringBuilder) openText.lastElement()).append(s);
		handler.onText(open.size(), s);
	}

	// JSON events of the StreamParser.
	public void startElement(String name) {
		start(name, "", "");
	}

	/** The end of an array value ("") closes no element. */
	public void endElement(String name) {
		if (name.length() > 0)
			end((String) open.lastElement(), true);
	}

	public void onBytes(byte[] data) {
		String s = new String(data, StandardCharsets.UTF_8);
		// Quoted JSON strings lose their quotes, and only the escapes for quote, slash and
		// backslash are undone; other values pass as written.
		if (parsingStrings && s.startsWith("\""))
			s = s.substring(1, s.length() - 1).replace("\\\"", "\"").replace("\\/", "/").replace("\\\\", "\\");
		onText(s);
	}

	public boolean contains(String name) {
		return find(name) != null;
	}

	/** Selects the first element whose path, or last step, is the name. */
	public void select(String name) {
		selected = find(name);
	}

	private String find(String name) {
		for (int i = 0; i < items.size(); i++) {
			String path = (String) items.get(i);
			// A name matches the whole path or its tail: 'item' finds '/root/item'.
			if (path.equals(name) || path.endsWith("/" + name))
				return path;
		}
		return null;
	}

	public String getData() {
		return selected == null ? "" : (String) itemText.get(selected);
	}

	public String getErrorMessage() {
		return getData();
	}

	public Vector getItems() {
		return items;
	}

	public String getContent() {
		return content.toString();
	}

	public String getText() {
		return text.toString();
	}

	public String getPending() {
		return pending;
	}

	public boolean isCachingContent() { return cache; }
	public void setCachingContent(boolean value) { cache = value; }
	public boolean isCacheEnabled() { return cache; }
	public void setCacheEnabled(boolean value) { cache = value; }
	public boolean isParsingStrings() { return parsingStrings; }
	public void setParsingStrings(boolean value) { parsingStrings = value; }
	public boolean isIgnoringExtraChars() { return ignoringExtraChars; }
	public void setIgnoringExtraChars(boolean value) { ignoringExtraChars = value; }
	public boolean isFiringEventsOnBrackets() { return firingEventsOnBrackets; }
	public void setFiringEventsOnBrackets(boolean value) { firingEventsOnBrackets = value; }
}
