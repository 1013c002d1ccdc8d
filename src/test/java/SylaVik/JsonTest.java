/*
 * Drives two JSON parsers and a JSON writer. StreamParser takes text in pieces and reports events
 * to a listener. JsonWriter and JsonElement serialise element trees with CRLF line ends and
 * two-space indents. JsonStreamParser either reports events to a ParseHandler or, with no handler
 * and setBuildDom, keeps a tree that can be queried by path. Events are recorded as marker
 * characters so a whole run compares as one string.
 */
package SylaVik;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class JsonTest {
	@Test
	void streamParserFiresBracketEvents() {
		// '<' marks an opened element, '>' a closed one and '=' a value's raw bytes.
		StringBuilder events = new StringBuilder();
		StreamParser parser = new StreamParser();
		parser.setListener(new ParseListener() {
			public void startElement(String name) { events.append('<').append(name); }
			public void endElement(String name) { events.append('>').append(name); }
			public void onBytes(byte[] data) { events.append('=').append(new String(data, StandardCharsets.UTF_8)); }
		});
		// Streaming input lets a token such as 'true' be split across input calls. Bracket events
		// make '{' and '[' appear as elements of their own.
		parser.config("SupportStreamingInput=True");
		parser.config("FireEventsOnBrackets=True");
		parser.input("{\"a\":[1,{\"b\":tr");
		parser.input("ue}],\"c\":\"x\\\"y\"}");
		// The root element is named 'json', and the string value keeps its quotes and backslash
		// escape exactly as given.
		assertEquals("<json<{<a<[=1><{<b=true>b>}>]>a<c=\"x\\\"y\">c>}>json", events.toString());
	}

	@Test
	void malformedJsonRaisesTheParserError() {
		StreamParser parser = new StreamParser();
		// A missing colon between key and value fails with ERROR_JSON_MARKUP.
		ExceptionUtils e = assertThrows(ExceptionUtils.class, () -> parser.input("{\"a\" 1}"));
		assertEquals(StreamParser.ERROR_JSON_MARKUP, e.getErrorCode());
		// The same parser instance is reused after that failure, and an array left unclosed at the
		// end of input also throws.
		assertThrows(ExceptionUtils.class, () -> parser.input("[1, 2"));
	}

	@Test
	void jsonElementTreeSerialised() throws Exception {
		JsonWriter writer = new JsonWriter();
		writer.addPath("/account/name", "Acme \"Inc\"");
		// TYPE_ARRAY writes the given text between brackets unchanged, so the text must already be
		// valid JSON list content.
		writer.setTypedValue("/account/tags", "\"a\",\"b\"", JsonElement.TYPE_ARRAY);
		// The value '2' is written without quotes, as a number.
		writer.setValue("/count", "2");
		assertEquals("{\r\n  \"account\": {\r\n    \"name\": \"Acme \\\"Inc\\\"\",\r\n    \"tags\": [\"a\",\"b\"]\r\n  },"
				+ "\r\n  \"count\": 2\r\n}", writer.toString());

		// Children that share the parent's name 'Row' are written as a JSON array. An element with
		// no children is written as '{}'.
		JsonElement rows = new JsonElement("Row");
		for (String id : new String[] { "1", "2" }) {
			JsonElement row = new JsonElement("Row");
			row.addChild(new JsonElement("id", id));
			rows.addChild(row);
		}
		StringBuilder sb = new StringBuilder();
		rows.writeJson("", sb);
		assertEquals("[\r\n  {\r\n    \"id\": 1\r\n  },\r\n  {\r\n    \"id\": 2\r\n  }\r\n]", sb.toString());
		sb.setLength(0);
		new JsonElement("Row").writeJson("", sb);
		assertEquals("{}", sb.toString());
	}

	@Test
	void jsonStreamParserEventsAndDom() {
		StringBuilder events = new StringBuilder();
		// In this handler onNode marks an opening, onValue(byte[]) a value and onValue(String) a
		// closing. Array entries have empty names, so they appear as a bare '<' or '>'.
		JsonStreamParser parser = new JsonStreamParser(new ParseHandler() {
			public void onNode(String name) { events.append('<').append(name); }
			public void onValue(byte[] value) { events.append('=').append(new String(value, StandardCharsets.UTF_8)); }
			public void onValue(String name) { events.append('>').append(name); }
			public void onKey(String whitespace) { }
			public void onEvent(int code, String message) { }
		}, null);
		String json = "{\"a\": \"x\", \"b\": [1, {\"c\": true}]}";
		parser.parseInput(json);
		assertEquals("<json<a=\"x\">a<b<=1><<c=true>c>>b>json", events.toString());
		events.setLength(0);
		// restart() lets the same instance parse a second document. An empty array still yields
		// one unnamed node, while an empty object yields none.
		parser.restart();
		parser.parseInput("{\"a\": [], \"b\": {}, \"c\": 1}");
		assertEquals("<json<a<>>a<b>b<c=1>c>json", events.toString());

		// With no handler, setBuildDom keeps a tree for selectPath. setStripEscapes returns values
		// without quotes, and setCacheContent keeps each element's source text.
		JsonStreamParser dom = new JsonStreamParser(null, null);
		dom.setBuildDom(true);
		dom.setCacheContent(true);
		dom.setStripEscapes(true);
		dom.parseInput(json);
		// Array positions are written as [n] counting from 1, so [2] is the object that follows
		// the 1.
		assertTrue(dom.selectPath("/json/b/[2]/c"));
		assertEquals("true", dom.getSelectedName());
		assertEquals("/json/b/[2]/c", dom.getSelectedPath());
		assertTrue(dom.selectPath("/json/a"));
		assertEquals("x", dom.getSelectedName());
		assertTrue(dom.selectPath("/json/b"));
		// The cached text starts right after the preceding comma, so it keeps the leading space.
		assertEquals(" \"b\": [1, {\"c\": true}]", dom.getCachedContent());
		assertFalse(dom.hasPath("/json/z"));
		ExceptionUtils e = assertThrows(ExceptionUtils.class, () -> new JsonStreamParser(null, null).parseInput("{\"a\" 1}"));
		assertEquals(JsonStreamParser.ERROR_JSON_MARKUP, e.getErrorCode());
	}

	@Test
	void escapedKeyIsUnescapedInTheDom() {
		JsonStreamParser dom = new JsonStreamParser(null, null);
		dom.setBuildDom(true);
		dom.setStripEscapes(true);
		// The key's \t escape is decoded in the tree, so the path has to contain a real tab.
		dom.parseInput("{\"a\\tb\": 1}");
		assertTrue(dom.selectPath("/json/a\tb"));
		assertEquals("1", dom.getSelectedName());
	}
}
