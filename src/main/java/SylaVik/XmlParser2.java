package SylaVik;

/** {@link XmlParser} under the names its SOAP and bulk callers use: a push parser and a DOM cursor. */
public class XmlParser2 extends XmlParser {
	public XmlParser2() {
		super(null, null);
	}

	/** Entities are expanded where the DOM is built; events hand them over as they are written. */
	public void setExpandEntities(boolean expand) {
	}

	public void setKeepContent(boolean keep) {
		setCacheContent(keep);
	}

	public void setValidate(boolean validate) {
		setStrict(validate);
	}

	public void setValidating(boolean validate) {
		setStrict(validate);
	}

	public void setKeepWhitespace(boolean keep) {
		setTrimWhitespace(!keep);
	}

	/** Feeds more text of the document. */
	public void input(String text) throws OperationException {
		feedString(text);
	}

	/** Parses a whole document into the DOM. */
	public void parse(String text) throws ExceptionUtils {
		parseText(text, true, true);
	}

	public int getAttrCount() {
		return getAttributeCount();
	}

	public String getAttrName(int index) {
		return getAttributeName(index);
	}

	public String getAttrValue(int index) {
		return getAttributeValue(index);
	}

	public void setXPath(String path) throws ExceptionUtils {
		requirePath(path);
	}

	public void moveTo(String path) throws ExceptionUtils {
		requirePath(path);
	}

	public String getPath() {
		return getXPath();
	}

	public int childCount() {
		return getChildCount();
	}

	public String getName() {
		return getCurrentName();
	}

	public String getText() {
		return getCurrentText();
	}

	public String getValue() {
		return getCurrentText();
	}
}
