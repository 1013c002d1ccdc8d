/*
 * Checks RSS output. RssChannel renders its channel, image and textinput elements into a
 * StringBuffer with CRLF line ends and XML escaping, and RssItemWriter turns one JsonRecord into
 * an item element. A path given to setValue, such as "category[2]", addresses a repeated child by
 * index, and the expected text keeps those children in the order they were set, interleaved with
 * other elements.
 */
package SylaVik;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class RssTest {
	@Test
	void channelWithAnItem() throws Exception {
		RssChannel channel = new RssChannel("News", "Latest <news>");
		channel.setLink("http://example.com/");
		channel.setImageTitle("Logo");
		channel.setImageUrl("http://example.com/logo.png");
		channel.setImageLink("http://example.com/");
		StringBuffer sb = new StringBuffer();
		channel.writeTo(sb);
		channel.writeImage(sb);
		String xml = sb.toString();
		// writeTo opens with the channel element and ends each element with CRLF. The generator
		// line is written even though the test never sets it.
		assertTrue(xml.startsWith("<channel>\r\n"), xml);
		assertTrue(xml.contains("<generator>IP*Works! Version 8.0 RSS Component</generator>\r\n"), xml);
		// The < and > of the description are escaped as &lt; and &gt;.
		assertTrue(xml.contains("<description>Latest &lt;news&gt;</description>\r\n"), xml);
		// writeImage appends after the closed channel element, so image comes out as a sibling of
		// channel, not a child.
		assertTrue(xml.contains("</channel>\r\n<image>\r\n<title>Logo</title>\r\n<url>http://example.com/logo.png</url>"), xml);
		assertFalse(xml.contains("image/"), xml);
		// clone gives an RssChannel that still reports the title passed to the constructor.
		assertEquals("News", ((RssChannel) channel.clone()).getTitle());

		JsonRecord row = new JsonRecord();
		row.put("rss:title", "First");
		row.put("Name", "A & B");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The assertion reads the byte stream right after write returns, so it only passes if
		// write flushes the OutputStreamWriter.
		new RssItemWriter().write(row, new OutputStreamWriter(out, StandardCharsets.UTF_8));
		// The "rss:title" key becomes the item's title. The unprefixed "Name" key becomes a "Name:
		// value" line inside description, with & escaped as &amp;.
		assertEquals("<item>\r\n<title>First</title>\r\n<description>Name: A &amp; B\r\n</description>\r\n</item>\r\n",
				out.toString("UTF-8"));
	}

	@Test
	void imageAndTextInputAreEscaped() {
		RssChannel channel = new RssChannel("News", "");
		channel.setImageTitle("A & B <Logo>");
		channel.setImageUrl("http://example.com/logo.png?a=1&b=2");
		channel.setImageLink("http://example.com/");
		channel.setValue("textInput/title", "Q&A");
		channel.setValue("textInput/description", "Ask <us>");
		channel.setValue("textInput/name", "q");
		channel.setValue("textInput/link", "http://example.com/?s=1&t=2");
		StringBuffer sb = new StringBuffer();
		channel.writeImage(sb);
		channel.writeTextInput(sb);
		// Every text value is escaped, including the & in URLs. textinput is written in lowercase,
		// and its children come out in alphabetical order (description, link, name, title), not in
		// the order they were set.
		assertEquals("<image>\r\n<title>A &amp; B &lt;Logo&gt;</title>\r\n<url>http://example.com/logo.png?a=1&amp;b=2</url>\r\n"
				+ "<link>http://example.com/</link>\r\n</image>\r\n<textinput>\r\n<description>Ask &lt;us&gt;</description>\r\n"
				+ "<link>http://example.com/?s=1&amp;t=2</link>\r\n<name>q</name>\r\n<title>Q&amp;A</title>\r\n</textinput>\r\n", sb.toString());
	}

	@Test
	void indexedChildren() {
		RssChannel channel = new RssChannel("News", "");
		channel.setCategory("Sports");
		// setCategory does not fill the indexed child category[1], so reading that child before
		// any setValue gives an empty string rather than null.
		assertEquals("", channel.getValue("category[1]"));
		channel.setValue("category[1]", "Music");
		channel.setLink("http://example.com/");
		channel.setValue("category[2]", "Film");
		assertEquals("Music", channel.getValue("category[1]"));
		assertEquals("Film", channel.getValue("category[2]"));
		StringBuffer sb = new StringBuffer();
		channel.writeTo(sb);
		// The link sits between the two categories, following the order in which the three values
		// were set rather than grouping like elements together.
		assertTrue(sb.toString().contains("<category>Music</category>\r\n<link>http://example.com/</link>\r\n<category>Film</category>"), sb.toString());
	}
}
