/*
 * Parses JSON one character at a time: feed dispatches on the current state, gathers string and
 * bare tokens in a buffer, and hands finished values to scalar and closing brackets to close, both
 * of which end in valueDone. A stack holds the open brackets and the member names pushed after
 * each key, so valueDone can emit a member's end event once its value is complete. Settings and
 * the listener should be set before input; with streaming input, finish must be called after the
 * last piece.
 */
package SylaVik;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * A streaming JSON parser firing {@link ParseListener} events. A document
 * {"a":[1,{"b":true}]} with FireEventsOnBrackets=True gives: start json, start {, start a,
 * start [, bytes 1, end "", start {, start b, bytes true, end b, end }, end ], end a, end },
 * end json. With SupportStreamingInput=True, input() may be called with pieces of a document.
 */
public class StreamParser {
	public static final int ERROR_JSON_MARKUP = 10232;

	/**
	 * STRING and BARE collect a token until it ends; DONE accepts only whitespace after the
	 * top-level container has closed.
	 */
	private static final int START = 0, VALUE = 1, KEY_OR_CLOSE = 2, KEY = 3, COLON = 4, AFTER_VALUE = 5,
			STRING = 6, BARE = 7, DONE = 8;

	private ParseListener listener;
	private boolean validate = true;
	private boolean streaming;
	private boolean brackets;
	private final StringBuilder token = new StringBuilder();
	/**
	 * Holds "{", "[" and the member names pushed after their keys, innermost last; top() reads it
	 * and gives "" when it is empty.
	 */
	private final Vector open = new Vector();
	private int state = START;
	private boolean stringIsKey;
	private boolean escaped;
	/**
	 * Counts characters over every input call since the last reset, so error messages point into
	 * the whole streamed document.
	 */
	private int position;

	public StreamParser() {
	}

	public void setValidate(boolean validate) {
		this.validate = validate;
	}

	public void setListener(ParseListener listener) {
		this.listener = listener;
	}

	/** "Name=Value" sets SupportStreamingInput or FireEventsOnBrackets; "Name" returns the value. */
	public String config(String setting) {
		int eq = setting.indexOf('=');
		String name = (eq < 0 ? setting : setting.substring(0, eq)).trim();
		// Any value other than "true" turns the setting off, so "FireEventsOnBrackets=yes" sets it
		// to false.
		boolean on = eq >= 0 && setting.substring(eq + 1).trim().equalsIgnoreCase("true");
		if (name.equalsIgnoreCase("SupportStreamingInput")) {
			if (eq < 0)
				return "" + streaming;
			streaming = on;
		} else if (name.equalsIgnoreCase("FireEventsOnBrackets")) {
			if (eq < 0)
				return "" + brackets;
			brackets = on;
		} else
			throw new ExceptionUtils(ERROR_JSON_MARKUP, "Unknown configuration setting: " + name + ".");
		return "";
	}

	public void reset() {
		token.setLength(0);
		open.clear();
		state = START;
		escaped = false;
		position = 0;
	}

	/** Parses the text; without streaming input it is a whole document. */
	public void input(String text) {
		// Without streaming, each call starts from a clean state and must hold one complete
		// document.
		if (!streaming)
			reset();
		for (int i = 0; i < text.length(); i++, position++)
			feed(text.charAt(i));
		if (!streaming)
			finish();
	}

	/** Ends the document: an open value or container is an error. */
	public void finish() {
		// A bare value at the very end has no terminator, so a blank is fed to push it through
		// validation before the end is judged.
		if (state == BARE)
			feed(' ');
		// START is accepted, so empty or whitespace-only input gives no events and no error.
		if (state != DONE && state != START)
			throw error("Unexpected end of JSON");
	}

	private void feed(char c) {
		if (state == STRING) {
			token.append(c);
			// A character after a backslash is taken as it is, so the quote in "a\"b" does not end
			// the string.
			if (escaped)
				escaped = false;
			else if (c == '\\')
				escaped = true;
			else if (c == '"') {
				String s = token.toString();
				token.setLength(0);
				if (stringIsKey) {
					// The key loses its quotes and is unescaped; value strings go to scalar raw,
					// quotes and escapes included.
					String name = unescape(s.substring(1, s.length() - 1));
					open.add(name);
					event(0, name);
					state = COLON;
				} else
					scalar(s);
			}
			return;
		}
		if (state == BARE) {
			// The character that ends a bare token is not consumed here; it falls through to the
			// structural handling below, so in "1]" the ']' closes the array.
			if (!Character.isWhitespace(c) && ",:}]".indexOf(c) < 0) {
				token.append(c);
				return;
			}
			String s = token.toString();
			token.setLength(0);
			// With validate off, any bare text such as "abc" is passed on as a value.
			if (validate && !s.matches("true|false|null|-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?"))
				throw error("Invalid value '" + s + "'");
			scalar(s);
		}
		if (Character.isWhitespace(c))
			return;
		switch (state) {
			case START:
			case VALUE:
				// The top level must be an object or an array, and the "json" start event fires
				// only once per document.
				if (state == START) {
					if (c != '{' && c != '[')
						throw error("Invalid JSON markup");
					event(0, "json");
				}
				if (c == '{' || c == '[') {
					if (brackets)
						event(0, String.valueOf(c));
					open.add(String.valueOf(c));
					state = c == '{' ? KEY_OR_CLOSE : VALUE;
				} else if (c == ']' && top().equals("[")) {
					close(c);
				} else if (c == '"') {
					stringIsKey = false;
					token.append(c);
					state = STRING;
				} else {
					token.append(c);
					state = BARE;
				}
				return;
			case KEY_OR_CLOSE:
			case KEY:
				if (c == '"') {
					stringIsKey = true;
					token.append(c);
					state = STRING;
				} else if (c == '}' && (state == KEY_OR_CLOSE || !validate))
					close(c);
				else
					throw error("Expected a member name");
				return;
			case COLON:
				if (c != ':')
					throw error("Expected ':'");
				state = VALUE;
				return;
			case AFTER_VALUE:
				if (c == ',')
					state = top().equals("{") ? KEY : VALUE;
				else if (c == '}' || c == ']')
					close(c);
				else
					throw error("Expected ',' or a closing bracket");
				return;
			default:
				throw error("Invalid JSON markup after the end of the document");
		}
	}

	private String top() {
		return open.isEmpty() ? "" : (String) open.lastElement();
	}

	private void close(char c) {
		// The bracket must match the innermost open one, so "[}" is an error.
		if (!top().equals(c == '}' ? "{" : "["))
			throw error("Unexpected '" + c + "'");
		open.remove(open.size() - 1);
		if (brackets)
			event(1, String.valueOf(c));
		valueDone();
	}

	private void scalar(String raw) {
		if (listener != null)
			listener.onBytes(raw.getBytes(StandardCharsets.UTF_8));
		// Array items have no member name, so each one gets an end event with the empty name, as
		// in the class example.
		if (top().equals("["))
			event(1, "");
		valueDone();
	}

	private void valueDone() {
		String t = top();
		// An empty stack means the top-level container has just closed, which ends the document.
		if (t.length() == 0) {
			event(1, "json");
			state = DONE;
			return;
		}
		// A member name on top means its value is done: the name is popped and its end event
		// fires, giving "end b" after "true".
		if (!t.equals("{") && !t.equals("[")) {
			open.remove(open.size() - 1);
			event(1, t);
		}
		state = AFTER_VALUE;
	}

	private void event(int kind, String name) {
		if (listener == null)
			return;
		if (kind == 0)
			listener.startElement(name);
		else
			listener.endElement(name);
	}

	private ExceptionUtils error(String what) {
		ExceptionUtils e = new ExceptionUtils(ERROR_JSON_MARKUP, what + " at character " + position + ".");
		// The message is built before reset zeroes the position; the reset means the next input
		// starts a fresh document.
		reset();
		return e;
	}

	private static String unescape(String s) {
		if (s.indexOf('\\') < 0)
			return s;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != '\\' || i + 1 >= s.length()) {
				sb.append(c);
				continue;
			}
			char d = s.charAt(++i);
			if (d == 'u' && i + 4 < s.length()) {
				sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
				i += 4;
			} else
				sb.append(d == 'n' ? '\n' : d == 't' ? '\t' : d == 'r' ? '\r' : d == 'b' ? '\b' : d == 'f' ? '\f' : d);
		}
		return sb.toString();
	}
}
