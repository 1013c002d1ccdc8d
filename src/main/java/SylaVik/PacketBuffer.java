/*
 * Holds a growable byte array with one cursor that is used for both writing and reading binary
 * packets. Write methods append at the cursor and grow the array exactly as far as needed. Read
 * methods advance the cursor and check it against length, the count of valid bytes. Multi-byte
 * integers go through a BufferCodec, which subclasses can replace via createCoder.
 */
package SylaVik;

public class PacketBuffer {

	protected byte[] data = ByteConstants.EMPTY;

	protected int length = 0;

	protected BufferCodec coder = null;

	protected int position = 0;

	PacketBuffer() {
		this.coder = this.createCoder();
	}

	PacketBuffer(byte[] rgb, int offset, int len) {
		this();

		this.setRange(rgb, offset, len);
	}

	PacketBuffer(byte[] rgb) {
		this(rgb, 0, rgb.length);
	}

	protected BufferCodec createCoder() {
		return new DefaultBufferCodec();
	}

	/**
	 * Uses the given array itself as the buffer and treats all of it as valid; the cursor does not
	 * move.
	 */
	public void setData(byte[] data) {
		this.data = data;
		this.length = data.length;
	}

	public void setRange(byte[] rgb, int offset, int len) {
		if (offset == 0 && len == rgb.length) {
			setData(rgb);
		} else {
			setData(ByteUtils.subarray(rgb, offset, len));
		}
	}

	public byte getByteAt(int offset) {
		return data[offset];
	}

	public void putShortAt(int offset, long value) {
		coder.encode(value, data, offset, 2);
	}

	public void putIntAt(int offset, long value) {
		coder.encode(value, data, offset, 4);
	}

	public byte[] getBytesAt(int index, int len) {
		return ByteUtils.subarray(data, index, len);
	}

	public int getLength() {
		return length;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * Returns the backing array itself when all of it is valid, and otherwise a copy of the first
	 * length bytes.
	 */
	public byte[] toByteArray() {
		if (length == data.length) {
			return data;
		} else {
			return ByteUtils.subarray(data, 0, length);
		}
	}

	public byte[] getBuffer() {
		return data;
	}

	/**
	 * When the array is too short, grows it to exactly position + i bytes; only the bytes before
	 * position are copied over.
	 */
	protected void ensureCapacity(int i) {
		int inc = position + i - data.length;
		byte[] newData = null;

		if (inc > 0) {
			newData = new byte[data.length + inc];
			System.arraycopy(data, 0, newData, 0, position);

			data = newData;
		}
	}

	public void writeBytes(byte[] data) {
		this.appendBytes(data, 0, data.length);
	}

	public void appendBytes(byte[] data, int index, int len) {

		ensureCapacity(len);

		System.arraycopy(data, index, this.data, position, len);
		position += len;
		this.length += len;
	}

	/**
	 * Writes the encoded bytes up to and including the first zero byte, and adds a zero when there
	 * is none. For example, ab with no zero writes 3 bytes, while the bytes a, 0, b write only a
	 * and 0.
	 */
	public void writeString(String s) {
		byte[] bytes = ByteUtils.encodeString(s);
		int length = 0;

		while (length < bytes.length && bytes[length] != 0) {
			length++;
		}

		this.appendBytes(bytes, 0, Math.min(length + 1, bytes.length));

		if (length == bytes.length) {
			this.writeByteValue(0);
		}
	}

	public void writeBoolean(boolean b) {
		writeByte((byte) (b ? 1 : 0));
	}

	public void writeByteValue(int b) {
		writeByte((byte) b);
	}

	public void writeByte(byte b) {
		ensureCapacity(1);

		data[position++] = b;
		length++;
	}

	public void writeShort(int s) {
		writeLongBytes(s, 2);
	}

	public void writeInt(int i) {
		writeLongBytes(i, 4);
	}

	public void writeLong(long l) {
		writeLongBytes(l, 8);
	}

	private void writeLongBytes(long l, int length) {
		ensureCapacity(length);

		coder.encode(l, data, position, length);
		position += length;
		this.length += length;
	}

	public void writeSizedBytes(byte[] data) {
		this.writeLengthPrefixed(data, 0, data.length);
	}

	/**
	 * Writes a 4-byte length, then the bytes.
	 */
	public void writeLengthPrefixed(byte[] data, int offset, int len) {
		ensureCapacity(4 + len);
		this.writeInt(len);
		appendBytes(data, offset, len);
	}

	protected void checkAvailable(int len) {
		if (position + len > length) {
			throw new ServiceException(0, "Packet too short.");
		}
	}

	/**
	 * Clamps len to the remaining length - position bytes instead of calling checkAvailable, and
	 * returns how many bytes were copied.
	 */
	public int readInto(byte[] data, int offset, int len) {
		len = Math.min(length - position, len);
		System.arraycopy(this.data, position, data, offset, len);
		position += len;

		return len;
	}

	public byte[] readBytes(int len) {
		checkAvailable(len);

		byte[] res = new byte[len];
		readInto(res, 0, len);

		return res;
	}

	/**
	 * Reads up to the next zero byte, decodes the bytes before it and moves past the zero; throws
	 * when no zero remains.
	 */
	public String readString() {
		int i = position;
		while (i < length && data[i] != 0) {
			i++;
		}

		if (i >= length) {
			throw new ServiceException(0,
					"Could not find null terminator for string.");
		}

		String s = ByteUtils.decodeString(data, position, i - position);

		position = i + 1;

		return s;
	}

	public boolean readBoolean() {
		return readByte() != 0;
	}

	public byte readByte() {
		checkAvailable(1);
		return data[position++];
	}

	public long readValue(int len) {
		checkAvailable(len);

		long res = coder.decode(data, position, len);
		position += len;

		return res;
	}

	public short readShort() {
		return (short) readValue(2);
	}

	public int readInt() {
		return (int) readValue(4);
	}

	public String readLengthPrefixedString() {
		return ByteUtils.bytesToString(readLengthPrefixedBytes());
	}

	public byte[] readLengthPrefixedBytes() {
		int len = readInt();
		return readBytes(len);
	}

	/**
	 * The leading int is a bit count rounded up to whole bytes, so 9 bits read 2 bytes.
	 */
	public byte[] readBitField() {
		return readBytes((readInt() + 7) / 8);
	}

}
