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
		assertTrue(xml.startsWith("<channel>\r\n"), xml);
		assertTrue(xml.contains("<generator>IP*Works! Version 8.0 RSS Component</generator>\r\n"), xml);
		assertTrue(xml.contains("<description>Latest &lt;news&gt;</description>\r\n"), xml);
		assertTrue(xml.contains("</channel>\r\n<image>\r\n<title>Logo</title>\r\n<url>http://example.com/logo.png</url>"), xml);
		assertFalse(xml.contains("image/"), xml);
		assertEquals("News", ((RssChannel) channel.clone()).getTitle());

		JsonRecord row = new JsonRecord();
		row.put("rss:title", "First");
		row.put("Name", "A & B");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new RssItemWriter().write(row, new OutputStreamWriter(out, StandardCharsets.UTF_8));
		assertEquals("<item>\r\n<title>First</title>\r\n<description>Name: A &amp; B\r\n</description>\r\n</item>\r\n",
				out.toString("UTF-8"));
	}
}
