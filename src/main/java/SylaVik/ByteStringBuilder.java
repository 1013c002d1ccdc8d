/*
 * Collects single bytes and decodes them all at once in build, so a multibyte character split
 * across appends still decodes whole.
 */
package SylaVik;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/** Collects bytes and decodes them in a charset. */
class ByteStringBuilder {
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private String charset = "utf-8";

	void setCharset(String charset) {
		// A null or empty name keeps the current charset, which is UTF-8 by default.
		if (charset != null && charset.length() > 0) this.charset = charset;
	}

	void append(int b) {
		bytes.write(b);
	}

	String build() {
		return new String(bytes.toByteArray(), Charset.forName(charset));
	}
}
