package SylaVik;

import java.util.Hashtable;

/**
 * Base of markup stream components: the content (raw text, its kind: 1 HTML, 2 XML, 4 any,
 * 5 JSON, its content type and length, an attached file) and "Name=Value" configuration.
 */
public abstract class TagStream {
	/** Settings given through config that the component does not handle itself. */
	protected Hashtable settings = new Hashtable();
	/** Settings applied when the component starts, one "Name=Value" a line. */
	protected String defaultOptions = "";
	/** While set, tag and element events are held back. */
	protected StringBuffer attributeBuffer;

	private long contentLength = -1;
	private int contentKind = 4;
	private String contentType = "";
	private String encoding = "utf-8";
	private String rawData = "";
	private String attachedFile = "";

	public TagStream(Object listener, Object domListener) {
	}

	public String config(String setting) throws StreamException {
		return configure(new ConfigItem(setting));
	}

	protected String configure(ConfigItem item) throws StreamException {
		if (item.matches("Encoding")) {
			if (item.isQuery())
				return encoding;
			encoding = item.getValue();
		} else if (item.isQuery()) {
			Object v = settings.get(item.getName().toLowerCase());
			return v == null ? "" : (String) v;
		} else
			settings.put(item.getName().toLowerCase(), item.getValue());
		return "";
	}

	public void applyOptions(String options) throws StreamException {
		for (String line : options.split("\n"))
			if (line.trim().length() > 0)
				config(line.trim());
	}

	public void resetStream(boolean complete) {
		rawData = "";
		contentLength = -1;
		if (complete) {
			contentType = "";
			attachedFile = "";
		}
	}

	public long getContentLength() {
		return contentLength;
	}

	public void setContentLength(long length) {
		contentLength = length;
	}

	public int getContentKind() {
		return contentKind;
	}

	public void setContentKind(int kind) {
		contentKind = kind;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String type) {
		contentType = type;
	}

	public String getEncoding() {
		return encoding;
	}

	public String getRawData() {
		return rawData;
	}

	public void setRawData(String data) {
		rawData = data;
		contentLength = data == null ? -1 : data.length();
	}

	public String getAttachedFile() {
		return attachedFile;
	}

	public void setAttachedFile(String file) {
		attachedFile = file;
	}

	public void setHtmlText(String text) throws StreamException {
		setRawData(text);
		setContentKind(1);
	}

	public void setXmlText(String text) throws StreamException {
		setRawData(text);
		setContentKind(2);
	}

	public void setJsonText(String text) throws StreamException {
		setRawData(text);
		setContentKind(5);
	}
}
