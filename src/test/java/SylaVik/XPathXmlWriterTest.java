/*
 * Builds documents with XPathXmlWriter from path and value pairs added in order, and compares
 * toString, which starts with the XML declaration.
 */
package SylaVik;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class XPathXmlWriterTest {
	@Test
	void buildsADocumentFromPaths() {
		XPathXmlWriter writer = new XPathXmlWriter();
		writer.addPath("/soap:Envelope@xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");
		// A trailing @name sets an attribute, creating the missing elements on the path.
		writer.addPath("/soap:Envelope/soap:Body/query/id@type", "string");
		writer.addPath("/soap:Envelope/soap:Body/query/id", "a<b");
		// Indices count from zero: id is id[0], so id[1] adds a second id.
		writer.addPath("/soap:Envelope/soap:Body/query/id[1]", "c");
		writer.addPath("/soap:Envelope/soap:Body/query/all@flag", "1");
		assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><query><id type=\"string\">a&lt;b</id><id>c</id><all flag=\"1\"/></query></soap:Body></soap:Envelope>", writer.toString());
	}

	@Test
	void skippedRepeatIsRefused() {
		XPathXmlWriter writer = new XPathXmlWriter();
		writer.addPath("/a/b", "1");
		// b[2] would skip b[1], so it is refused and nothing is added.
		assertThrows(SoapFaultException.class, () -> writer.addPath("/a/b[2]", "3"));
		writer.addPath("/c", "4");
		assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?><a><b>1</b></a><c>4</c>", writer.toString());
	}
}
