package SylaVik;

/**
 * Decoder of one BER element from a byte array (read/decode return the position after
 * the element, or the start while the data is incomplete) and its encoder into a BerBuffer.
 * A tag of 0 accepts any tag. Subclasses decode the content in parseValue, or in the
 * content hooks of their family (decode, parseAt, skipBytes).
 */
class AsnCodec extends Asn1Element {
	int tag;
	byte[] value = new byte[0];
	int offset;
	int length;
	boolean decoded;
	boolean complete;
	boolean valid;
	int elementEnd = -1;
	private boolean present = true;

	protected int expectedTag() {
		return tag;
	}

	@Override
	int read(byte[] b, int i) {
		if (decoded || i + 2 > b.length)
			return i;
		int t = b[i] & 0xff;
		int expected = expectedTag();
		if (expected != 0 && t != expected)
			throw new TelnetException(446, "Error decoding: unexpected tag " + t + ".");
		int p = i + 1;
		int len = b[p++] & 0xff;
		if ((len & 0x80) != 0) {
			int n = len & 0x7f;
			if (n == 0 || n > 4)
				throw new TelnetException(446, "Error decoding.");
			if (p + n > b.length)
				return i;
			len = 0;
			while (n-- > 0)
				len = (len << 8) | (b[p++] & 0xff);
		}
		if (len < 0 || p + len > b.length)
			return i;
		tag = t;
		offset = p;
		length = len;
		elementEnd = p + len;
		value = new byte[len];
		System.arraycopy(b, p, value, 0, len);
		return content(b, p);
	}

	protected int decode(byte[] b, int i) {
		return read(b, i);
	}

	/** Decodes the content that starts at p; by default the value is complete. */
	protected int content(byte[] b, int p) {
		parseValue();
		return finish(b, elementEnd);
	}

	protected void parseValue() {
	}

	int finish(byte[] b, int pos) {
		decoded = complete = valid = true;
		return elementEnd >= 0 ? elementEnd : pos;
	}

	int readTag(byte[] b, int i) {
		return b[i] & 0xff;
	}

	int peekTag(byte[] b, int i) {
		return i < b.length ? b[i] & 0xff : -1;
	}

	void expectTag(int tag) {
		this.tag = tag;
	}

	@Override
	public void encode(BerBuffer b) throws TelnetException {
		b.writeBytesTagged(value, tag);
	}

	void setPresent(boolean present) {
		this.present = present;
	}

	boolean isPresent() {
		return present;
	}

	void setEnabled(boolean enabled) {
		present = enabled;
	}

	boolean isEnabled() {
		return present;
	}
}
