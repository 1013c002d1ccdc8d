package SylaVik;

/** An element parsed by {@link SourceBuffer}, with its place in the source text. */
class XmlToken extends XmlNode {
	/** Start of the start tag, end of the end tag. */
	int rawStart, rawEnd;
	/** Start and end of the content between the tags. */
	int contentStart, contentEnd;

	XmlToken(String name) {
		super(name);
	}

	@Override
	public XmlToken getParent() {
		return (XmlToken) super.getParent();
	}

	@Override
	public XmlToken getFirstChild() {
		return (XmlToken) super.getFirstChild();
	}

	@Override
	public XmlToken getNextSibling() {
		return (XmlToken) super.getNextSibling();
	}
}
