package SylaVik;

import java.io.ByteArrayOutputStream;

/**
 * DER reader and writer. A reader walks the elements of a byte array; a writer
 * collects encoded elements as the content of one element whose tag is set with setTag.
 */
class Asn1Encoder {
	private byte[] data = new byte[0];
	private int pos = 0;
	private int end = 0;
	private int length = 0;
	private int tag = 0;
	private ByteArrayOutputStream out = new ByteArrayOutputStream();

	Asn1Encoder() {
	}

	Asn1Encoder(byte[] data) {
		this(data, 0, data.length);
	}

	private Asn1Encoder(byte[] data, int offset, int end) {
		this.data = data;
		this.pos = offset;
		this.end = end;
	}

	/** Reads the tag and length of the next element; the position is left at its content. */
	void readHeader() {
		if (pos + 2 > end)
			throw new ExceptionUtils(447, "No more data.");
		tag = data[pos++] & 0xff;
		int len = data[pos++] & 0xff;
		if ((len & 0x80) != 0) {
			int n = len & 0x7f;
			if (n == 0 || n > 4 || pos + n > end)
				throw new ExceptionUtils(446, "Error decoding.");
			len = 0;
			while (n-- > 0)
				len = (len << 8) | (data[pos++] & 0xff);
		}
		if (len < 0 || pos + len > end)
			throw new ExceptionUtils(446, "Error decoding.");
		length = len;
	}

	/** Enters a constructed element: reads its header only. */
	void readSequence() {
		readHeader();
	}

	void skipValue() {
		pos += length;
	}

	/** Reads the next element and returns its content. */
	byte[] readBytes() {
		readHeader();
		byte[] value = new byte[length];
		System.arraycopy(data, pos, value, 0, length);
		pos += length;
		return value;
	}

	byte[] readInteger() {
		return readBytes();
	}

	byte[] readOctets() {
		return readBytes();
	}

	int getTag() {
		return tag;
	}

	int getFlags() {
		return tag;
	}

	int getTagCode() {
		return tag;
	}

	int getTagValue() {
		return tag;
	}

	void setTag(int tag) {
		this.tag = tag;
	}

	void beginSequence() {
		tag = 0x30;
	}

	int peekTag() {
		return pos < end ? data[pos] & 0xff : -1;
	}

	boolean isAtEnd() {
		return pos >= end;
	}

	/** Returns a reader over the whole next element (header included) and moves past it. */
	Asn1Encoder readNested() {
		int start = pos;
		readHeader();
		int stop = pos + length;
		pos = stop;
		return new Asn1Encoder(data, start, stop);
	}

	Asn1Encoder enterElement() {
		return readNested();
	}

	Asn1Encoder openChild() {
		return readNested();
	}

	Asn1Encoder openNested() {
		return readNested();
	}

	Asn1Encoder readElement() {
		return readNested();
	}

	void finish() {
	}

	void leaveElement() {
	}

	void closeNested() {
	}

	void endElement() {
	}

	/** Writes one element: tag, length and content. */
	void appendEncoded(byte[] buf, int offset, int len, int tag) {
		out.write(tag);
		if (len < 128) {
			out.write(len);
		} else {
			int n = len > 0xffffff ? 4 : len > 0xffff ? 3 : len > 0xff ? 2 : 1;
			out.write(0x80 | n);
			for (int i = n - 1; i >= 0; i--)
				out.write(len >>> (8 * i));
		}
		out.write(buf, offset, len);
	}

	void appendEncoded(int tag, byte[] buf, int offset, int len) {
		appendEncoded(buf, offset, len, tag);
	}

	void write(byte[] buf, int offset, int len, int tag) {
		appendEncoded(buf, offset, len, tag);
	}

	void writeTagged(byte[] value, int tag) {
		appendEncoded(value, 0, value.length, tag);
	}

	void writeNull(boolean unused) {
		appendEncoded(new byte[0], 0, 0, 5);
	}

	/** Appends bytes that are already encoded. */
	void writeRaw(byte[] encoded) {
		out.write(encoded, 0, encoded.length);
	}

	/** The unread part of the input. */
	byte[] remaining() {
		byte[] rest = new byte[end - pos];
		System.arraycopy(data, pos, rest, 0, rest.length);
		return rest;
	}

	byte[] getBuffer() {
		return out.toByteArray();
	}

	int getOffset() {
		return 0;
	}

	int getLength() {
		return out.size();
	}

	/** The written content, wrapped in the tag when one is set. */
	byte[] toByteArray() {
		if (tag == 0)
			return out.toByteArray();
		Asn1Encoder e = new Asn1Encoder();
		e.writeTagged(out.toByteArray(), tag);
		return e.getBuffer();
	}
}
