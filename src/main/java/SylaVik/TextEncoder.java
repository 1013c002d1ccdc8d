package SylaVik;

import java.util.Base64;

/** Encodes bytes in Base64 (encoding 1). */
public class TextEncoder {
	public static final int ENCODING_BASE_64 = 1;
	private int encoding = ENCODING_BASE_64;
	private byte[] bytes = new byte[0];
	private byte[] encoded = new byte[0];

	public void flush() {
		bytes = new byte[0];
		encoded = new byte[0];
	}

	public void setEncoding(int encoding) {
		if (encoding != ENCODING_BASE_64) throw new ExceptionUtils(209, "Unsupported encoding: " + encoding);
		this.encoding = encoding;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes == null ? new byte[0] : bytes;
	}

	public void finish() {
		encoded = Base64.getEncoder().encode(bytes);
	}

	public byte[] getEncodedBytes() {
		return encoded;
	}
}
