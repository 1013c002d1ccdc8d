package SylaVik;

import java.nio.charset.Charset;

/** Text held as bytes in a charset (UTF-8 unless set; "UTF8" style names are accepted). */
class TextBuffer {
	private Charset charset = Charset.forName("UTF-8");
	private byte[] bytes = new byte[0];

	void setCharset(String name) {
		charset = Charset.forName(name.equalsIgnoreCase("UTF8") ? "UTF-8" : name);
	}

	void setText(String text) {
		bytes = text == null ? new byte[0] : text.getBytes(charset);
	}

	String getText() {
		return new String(bytes, charset);
	}

	/** The bytes from start up to end (exclusive). */
	byte[] getBytes(int start, int end) {
		byte[] r = new byte[end - start];
		System.arraycopy(bytes, start, r, 0, r.length);
		return r;
	}

	int getLength() {
		return bytes.length;
	}
}
