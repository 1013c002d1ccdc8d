package SylaVik;

/**
 * One BER element parsed as its bytes arrive: {@link #parse} reads the identifier and length, then
 * {@link #process} the content. Parse calls return the offset after what was used, or the offset
 * given while the data are too short. An indefinite length is declaredLength -1.
 */
abstract class BerElement {
	int tagNumber;
	byte[] value = ByteArrays.EMPTY;
	boolean constructed, endReached, headerRead, complete;
	int declaredLength, contentLength;

	public int parse(byte[] data, int offset) {
		if (!headerRead) {
			int start = readHeader(data, offset);
			if (start < 0)
				return offset;
			constructed = (data[offset] & 0x20) != 0;
			headerRead = true;
			offset = start;
		}
		return process(data, offset);
	}

	/** Reads identifier and length at offset into declaredLength/contentLength; -1 when incomplete. */
	private int readHeader(byte[] data, int offset) {
		if (offset + 2 > data.length)
			return -1;
		int p = offset + 1, len = data[p++] & 0xff;
		if (len == 0x80)
			len = -1;
		else if (len > 0x80) {
			int n = len & 0x7f;
			if (n > 4)
				throw new BerEncodingException(446, "Error decoding: length too long.");
			if (p + n > data.length)
				return -1;
			for (len = 0; n > 0; n--)
				len = (len << 8) | (data[p++] & 0xff);
		}
		declaredLength = len;
		contentLength = Math.max(len, 0);
		return p;
	}

	/** Reads the header of the next chunk of a constructed value, or its end-of-contents octets. */
	protected int parseChunkHeader(byte[] data, int offset) {
		if (offset + 2 <= data.length && data[offset] == 0 && data[offset + 1] == 0) {
			endReached = true;
			return offset;
		}
		int start = readHeader(data, offset);
		if (start < 0)
			return offset;
		headerRead = true;
		return start;
	}

	/** Decodes the content at offset; by default a primitive value. */
	protected int process(byte[] data, int offset) {
		if (offset + contentLength > data.length)
			return offset;
		value = ByteArrays.copyRange(data, offset, contentLength);
		return finishParse(data, offset + contentLength);
	}

	/** Ends the element after its content (and end-of-contents octets, if any). */
	protected int finishParse(byte[] data, int offset) {
		complete = true;
		return endReached ? offset + 2 : offset;
	}

	public void writeTo(BerBuffer buffer) throws BerEncodingException {
		BerBuffer element = new BerBuffer();
		element.setTagNumber(tagNumber);
		element.writeBytes(value);
		buffer.appendData(element.encode());
	}
}
