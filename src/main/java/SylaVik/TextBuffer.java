package SylaVik;

import java.nio.charset.Charset;

/**
 * Text of an iCalendar block, built a property line at a time by {@link ICalWriter}; also
 * text held in a charset (UTF-8 unless set; "UTF8" style names are accepted) read as bytes.
 */
class TextBuffer {
	private final StringBuilder text = new StringBuilder();
	private Charset charset = Charset.forName("UTF-8");

	public TextBuffer() {
	}

	public void append(String s) {
		text.append(s);
	}

	public String getText() {
		return text.toString();
	}

	public String build() {
		return getText();
	}

	void setCharset(String name) {
		charset = Charset.forName(name.equalsIgnoreCase("UTF8") ? "UTF-8" : name);
	}

	void setText(String s) {
		text.setLength(0);
		if (s != null)
			text.append(s);
	}

	/** The bytes (in the charset) from start up to end (exclusive). */
	byte[] getBytes(int start, int end) {
		byte[] bytes = getText().getBytes(charset);
		byte[] r = new byte[end - start];
		System.arraycopy(bytes, start, r, 0, r.length);
		return r;
	}

	int getLength() {
		return getText().getBytes(charset).length;
	}
}
