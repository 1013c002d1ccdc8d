/*
 * Feeds JSON, XML and HTML text through CachingXmlStream and records its callbacks in a compact
 * log, so both the order and content of events compare as one string. Events writes '<' plus name
 * for a start tag, '=' plus text, '>' for an end tag, '/' for a close, and '!' for other tags,
 * ignoring the rest. Also covers streamed input split mid-tag and the error element check.
 */
package SylaVik;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CachingXmlStreamTest {
	static class Events implements TagStreamEvents {
		final StringBuilder log = new StringBuilder();
		public void onText(int i, String body) { log.append('=').append(body); }
		/**
		 * Attributes are logged after a space only when present, so <x id="1"> logs as <x id="1"
		 * while <r> logs as <r.
		 */
		public void onStartTag(String name, int i, String attributes) { log.append('<').append(name).append(attributes.isEmpty() ? "" : " " + attributes); }
		public void onEndTag(int i, String name) { log.append('>').append(name); }
		public void onCloseTag(int i, String name) { log.append("/").append(name); }
		public void onTag(String name, String attributes) { log.append('!').append(name); }
		public void onTagFlags(String s, boolean[] f) { }
		public void onElement(String p, String u, String n, String id, String a, boolean last) { }
		public void onElementText(String n, int i, String a) { }
		public void onBinaryData(byte[] d) { }
		public void onRawData(String t) { }
		public void onTextData(String t) { }
		public void onSummary(String e) { }
	}

	@Test
	void readsJsonXmlAndHtmlText() {
		Events events = new Events();
		CachingXmlStream stream = new CachingXmlStream(events, null);

		stream.setJsonText("{\"a\":\"x\",\"b\":[1,2]}");
		// JSON comes out as XML events under a json root: each key becomes an element, and each
		// array item is a separate text event inside its key, giving =1=2 under b.
		assertEquals("<json<a=x>a<b=1=2>b>json", events.log.toString());

		events.log.setLength(0);
		stream.setXmlText("<?xml version=\"1.0\"?><r><x id=\"1\">t &amp; u</x><y/></r>");
		// The prolog arrives through onTag as !?xml, the entity in the text is unescaped, and the
		// empty <y/> gives both a start and a close event.
		assertEquals("!?xml<r<x id=\"1\"=t & u>x<y/y>r", events.log.toString());
		stream.loadFromFile("x");
		// After loading x from the last parse, getData returns that element's unescaped text.
		assertEquals("t & u", stream.getData());

		events.log.setLength(0);
		stream.setHtmlText("<p>Hi<br>there</p>");
		// The unclosed <br> is reported with a close event, and getText joins only the text pieces
		// around it.
		assertEquals("<p=Hi<br/br=there>p", events.log.toString());
		assertEquals("Hithere", stream.getText());
	}

	@Test
	void textBeforeATagSplitAcrossChunksIsReadOnce() {
		Events events = new Events();
		CachingXmlStream stream = new CachingXmlStream(events, null);
		// Streaming mode is set before parse so that the partial <x at the end of the first chunk
		// is held until the next chunk completes it.
		stream.config("SupportStreamingInput=True");
		stream.parse("<r>ab<x");
		stream.parse(">c</x></r>");
		// The text ab is reported once, before the x tag, even though the chunk boundary fell
		// right after it.
		assertEquals("<r=ab<x=c>x>r", events.log.toString());
		assertEquals("abc", stream.getText());
	}

	@Test
	void lastErrorElementFailsTheStream() {
		CachingXmlStream stream = new CachingXmlStream(null, null);
		stream.setLastError("error");
		// The name given to setLastError is the JSON key looked up; its value becomes the
		// StreamException message.
		StreamException e = assertThrows(StreamException.class, () -> stream.setJsonText("{\"error\":\"bad key\"}"));
		assertEquals("bad key", e.getMessage());
	}
}
