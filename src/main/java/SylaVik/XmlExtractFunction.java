/*
 * Evaluates XML_EXTRACT by parsing the first argument with the JDK DOM parser and applying the
 * second as an XPath to it; any parse or XPath failure becomes a function error.
 */
package SylaVik;

import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/** XML_EXTRACT(xml, xpath): the text of the first node the XPath selects; NULL when there is none. */
public class XmlExtractFunction extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return text(args, 2, 2, a -> {
      try {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Rejects any DOCTYPE, so documents with a DTD or entity declarations fail to parse.
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Node doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(a[0])));
        Node n = (Node) XPathFactory.newInstance().newXPath().evaluate(a[1], doc, XPathConstants.NODE);
        // getTextContent joins the text of all descendants, so an element with children yields
        // their concatenated text.
        return n == null ? null : n.getTextContent();
      } catch (Exception e) {
        throw error("Cannot read the XML value: {0}", StringUtil.getMessage(e));
      }
    });
  }
}
