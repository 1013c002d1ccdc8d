package SylaVik;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * A streaming XML writer: elements, attributes and text in document order, indented by the
 * indent string, into a buffer read by toByteArray(). The element namespace arguments are
 * informative; namespaces are declared by writing xmlns attributes.
 */
class XmlTextWriter {
	private final StringBuilder out = new StringBuilder();
	private final Vector open = new Vector();
	private String indent = "";
	private boolean inStartTag;
	private boolean lastWasText;

	XmlTextWriter(Object stream, Object owner) {
	}

	public void setIndent(String indent) {
		this.indent = indent == null ? "" : indent;
	}

	public void startDocument(String version, boolean writeEncoding, boolean standalone) {
		out.append("<?xml version=\"").append(version).append('"');
		if (writeEncoding)
			out.append(" encoding=\"utf-8\"");
		if (standalone)
			out.append(" standalone=\"yes\"");
		out.append("?>");
	}

	public void startElement(String qname, String namespace) {
		closeStartTag();
		newLine(open.size());
		out.append('<').append(qname);
		open.add(qname);
		inStartTag = true;
		lastWasText = false;
	}

	public void writeAttribute(String qname, String namespace, String value) {
		out.append(' ').append(qname).append("=\"").append(StringUtil.escapeXml(value)).append('"');
	}

	public void writeText(String text) {
		closeStartTag();
		out.append(StringUtil.escapeXml(text));
		lastWasText = true;
	}

	public void writeElement(String qname, String namespace, String text) {
		startElement(qname, namespace);
		writeText(text);
		endElement();
	}

	public void endElement() {
		String name = (String) open.remove(open.size() - 1);
		if (inStartTag)
			out.append("/>");
		else {
			if (!lastWasText)
				newLine(open.size());
			out.append("</").append(name).append('>');
		}
		inStartTag = false;
		lastWasText = false;
	}

	private void closeStartTag() {
		if (inStartTag)
			out.append('>');
		inStartTag = false;
	}

	private void newLine(int depth) {
		if (indent.length() == 0 || out.length() == 0)
			return;
		out.append("\r\n");
		for (int i = 0; i < depth; i++)
			out.append(indent);
	}

	/** The document so far, open elements closed, in UTF-8. */
	public byte[] toByteArray() {
		while (open.size() > 0)
			endElement();
		return out.toString().getBytes(StandardCharsets.UTF_8);
	}
}
