/*
 * Each test parses a string with XmlParser2, XmlBase or QueryResultParser, then checks either a
 * log built by handler callbacks or lookups by path on the parsed result.
 */
package SylaVik;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/** XmlParser's events and XPath selection, its error on bad markup, and QueryResultParser on a SOAP query answer. */
class XmlParserTest {
	@Test
	void eventsAndXPath() {
		StringBuilder log = new StringBuilder();
		XmlParser2 p = new XmlParser2();
		p.setHandler(new XmlHandler() {
			public void startElement(String ns, String local, String name, boolean empty) {
				// Logs < and the name, plus @ and the first attribute's value if there is one, so
				// <a x="1"> gives <a@1.
				log.append('<').append(name).append(p.getAttrCount() > 0 ? "@" + p.getAttrValue(0) : "");
			}
			public void endElement(String ns, String local, String name, boolean empty) {
				log.append("/").append(name);
			}
			public void appendData(byte[] data) {
				log.append('[').append(new String(data)).append(']');
			}
		});
		p.parse("<?xml version=\"1.0\"?><a x=\"1\"><b>t</b><b>u</b></a>");
		assertEquals("<a@1<b[t]/b<b[u]/b/a", log.toString());
		// selectPath counts from one: b[2] is the second b, with text u, and its parent is a.
		assertTrue(p.selectPath("/a/b[2]"));
		assertEquals("u", p.getText());
		assertEquals("a", p.getParentName());
		assertEquals(2, p.findNode("/a").getChildCount());
		// A path with no match returns false, not an exception.
		assertFalse(p.selectPath("/a/c"));
	}

	@Test
	void malformedDocument() {
		XmlParser2 p = new XmlParser2();
		p.setValidate(true);
		// With validation on, </a> closing the still-open b throws with ERROR_UNBALANCED_TAG.
		ExceptionUtils e = assertThrows(ExceptionUtils.class, () -> p.parse("<a><b></a>"));
		assertEquals(XmlParser.ERROR_UNBALANCED_TAG, e.getErrorCode());
	}

	@Test
	void elementPrefixes() {
		XmlParser2 p = new XmlParser2();
		p.setIgnoreBadElementPrefixes(false);
		assertFalse(p.isIgnoreBadElementPrefixes());
		p.parse("<a><b>t</b></a>");
		assertNull(p.getLastException());
		// The prefix x is never declared, so this throws while bad prefixes are not ignored; after
		// the flag is set, the same input parses.
		assertThrows(ExceptionUtils.class, () -> p.parse("<x:a/>"));
		p.setIgnoreBadElementPrefixes(true);
		assertTrue(p.isIgnoreBadElementPrefixes());
		p.parse("<x:a/>");
	}

	@Test
	void namespaceUris() {
		StringBuilder log = new StringBuilder();
		XmlParser2 p = new XmlParser2();
		p.setHandler(new XmlHandler() {
			public void startElement(String ns, String local, String name, boolean empty) {
				log.append(name).append('=').append(ns).append(' ');
			}
		});
		p.parse("<r><a xmlns=\"urn:1\"/><a/><p:b xmlns:p=\"urn:2\"/><q xml:lang=\"en\"/><q xml:lang=\"fr\"/></r>");
		// A name outside any namespace gets an empty string, since null would log as null; the
		// default xmlns on the first a does not carry over to the sibling a.
		assertEquals("r= a=urn:1 a= p:b=urn:2 q= q= ", log.toString());
		assertNull(p.getLastException());
		Attribute lang = (Attribute) p.findNode("/r/q[2]").attributes.get(0);
		assertEquals("fr", lang.getValue());
		// The xml prefix needs no declaration: its attribute gets the fixed XML namespace while q
		// itself has none.
		assertEquals("http://www.w3.org/XML/1998/namespace", lang.getNamespaceUri());
	}

	@Test
	void characterReferences() {
		XmlParser2 p = new XmlParser2();
		p.parse("<a>&#x41;&#66;&#x1F600;</a>");
		// Hex and decimal references both decode; 0x1F600, above the BMP, becomes a surrogate pair
		// of two chars.
		assertEquals("AB\uD83D\uDE00", p.findNode("/a").getText());
	}

	@Test
	void attributesMappedInsideItems() throws Exception {
		InputContext ctx = new InputContext();
		XmlBase xml = new XmlBase(ctx);
		xml.setItemPath("/r/row");
		Hashtable mappings = new Hashtable();
		mappings.put("/r/row/c@k", "Key");
		mappings.put("/r/row/d", "D");
		xml.parseFromPath("<r><row><c k=\"1\"/><d k=\"2\">y</d></row><row><c k=\"3\"/><d k=\"4\">z</d></row></r>", mappings, "/r", false);
		// Each /r/row becomes one item keyed by the mapped names; the second item holds c's k and
		// d's text.
		assertEquals("3", xml.getItems().get(1).get("Key"));
		assertEquals("z", xml.getItems().get(1).get("D"));
	}

	@Test
	void soapQueryAnswer() throws Exception {
		String xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns=\"urn:enterprise.soap.sforce.com\" xmlns:sf=\"urn:sobject.enterprise.soap.sforce.com\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body><queryResponse><result>"
				+ "<done>false</done><queryLocator>01gD0-2000</queryLocator>"
				+ "<records xsi:type=\"sf:Account\"><sf:Id>001A</sf:Id><sf:Name>Acme</sf:Name>"
				+ "<sf:Owner xsi:type=\"sf:User\"><sf:Name>Ann</sf:Name></sf:Owner></records>"
				+ "<records xsi:type=\"sf:Account\"><sf:Id>001B</sf:Id><sf:Name>Bolt</sf:Name></records>"
				+ "<size>5</size></result></queryResponse></soapenv:Body></soapenv:Envelope>";
		QueryResultParser q = new QueryResultParser(null);
		q.reset();
		q.setUseTree(false);
		q.setRootPath("/soapenv:Envelope/soapenv:Body/queryResponse/result/records/");
		// Each records element under the root path becomes a row keyed by prefixed name; the
		// nested Owner's Name is flattened to sf:Owner_Name, and done, queryLocator and size
		// outside the records are kept on the parser.
		Vector rows = q.parse(xml.getBytes("UTF-8"));
		assertEquals(2, rows.size());
		assertEquals("Acme", ((Hashtable) rows.get(0)).get("sf:Name"));
		assertEquals("Ann", ((Hashtable) rows.get(0)).get("sf:Owner_Name"));
		assertEquals("001B", ((Hashtable) rows.get(1)).get("sf:Id"));
		assertEquals("5", q.getRecordSize());
		assertEquals("false", q.getDoneFlag());
		assertEquals("01gD0-2000", q.getQueryLocator());
	}
}
