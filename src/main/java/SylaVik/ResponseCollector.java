package SylaVik;

/**
 * Takes the answer of a remote feed into the context: each item (RSS item or Atom entry) becomes
 * an output row of its child elements; an answer whose root is an error element
 * (&lt;error code=".."&gt;message&lt;/error&gt;) sets the error code and message instead.
 */
public class ResponseCollector {
	private final ExecutionContext context;
	private String errorCode;
	private String errorMessage;

	public ResponseCollector(ExecutionContext context) {
		this.context = context;
	}

	public void setBytes(byte[] data) {
		setText(new String(data, java.nio.charset.StandardCharsets.UTF_8));
	}

	public void setText(String text) {
		XmlToken root = new SourceBuffer(text).getRoot().getFirstChild();
		if (root == null)
			return;
		if (root.getLocalName().equals("error")) {
			XmlAttribute code = null;
			for (int i = 0; i < root.attributes.size(); i++)
				if (((XmlAttribute) root.attributes.get(i)).getName().equals("code"))
					code = (XmlAttribute) root.attributes.get(i);
			errorCode = code == null ? "rsb:remote_error" : code.getValue();
			errorMessage = root.getText().trim();
			return;
		}
		collect(root);
	}

	private void collect(XmlToken node) {
		for (XmlToken c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c.getLocalName().equals("item") || c.getLocalName().equals("entry")) {
				JsonRecord row = context.getRow();
				for (XmlToken v = c.getFirstChild(); v != null; v = v.getNextSibling())
					row.put(v.getName() + "#", v.getText());
				context.nextRow();
			} else
				collect(c);
		}
	}

	/** The error code of an error answer, or null. */
	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
