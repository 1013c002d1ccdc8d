package SylaVik;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * An InputStream that inflates its source through a {@link Decompressor}. Subclasses read the
 * wrapper around the deflate data through the hooks {@link #readHeader()} and {@link #readTrailer()};
 * a source holding several members is read member after member.
 */
public abstract class DecompressingInputStream extends InputStream {
	protected InputStream source;
	protected long bytesConsumed = 0;
	protected ChecksumAlgorithm checksum;
	protected Decompressor decompressor;
	protected boolean closed = false;
	protected boolean closeSource = true;
	protected long expectedCrc = 0;

	private final byte[] buffer;
	private boolean rawDeflate = false;
	private boolean inMember = false;
	private boolean atEnd = false;

	protected DecompressingInputStream(InputStream source, Decompressor decompressor, int bufferSize) {
		this.source = source;
		this.decompressor = decompressor;
		this.buffer = new byte[bufferSize];
	}

	public void setRawDeflate(boolean raw) {
		rawDeflate = raw;
		decompressor.setRaw(raw);
	}

	/** Reads the header in front of each member; none by default. */
	public void readHeader() throws IOException {
	}

	/** Reads the trailer behind each member; none by default. */
	protected void readTrailer() throws IOException {
	}

	/** Gives the input read past the end of the deflate data back to the source. */
	public void rewindHeader() throws IOException {
		byte[] rest = decompressor.remainingInput();
		if (source instanceof PushbackInputStream) { // else the rest is not read again (read() stops after this member)
			((PushbackInputStream)source).unread(rest, 0, rest.length);
			bytesConsumed -= rest.length;
		}
		decompressor = new Decompressor();
	}

	@Override
	public int read() throws IOException {
		byte[] one = new byte[1];
		return read(one, 0, 1) == -1 ? -1 : one[0] & 255;
	}

	@Override
	public int read(byte[] b, int offset, int length) throws IOException {
		if (closed)
			throw new IOException("Stream closed");
		if (length == 0)
			return 0;
		while (!atEnd) {
			if (!inMember) {
				readHeader();
				decompressor.setRaw(rawDeflate);
				inMember = true;
			}
			int count = decompressor.inflate(b, offset, length);
			if (count > 0) {
				if (checksum != null)
					checksum.update(b, offset, count);
				return count;
			}
			if (decompressor.finished()) {
				rewindHeader();
				readTrailer();
				inMember = false;
				int next = source.read();
				if (next < 0 || !(source instanceof PushbackInputStream))
					atEnd = true;
				else
					((PushbackInputStream)source).unread(next);
				continue;
			}
			int got = source.read(buffer, 0, buffer.length);
			if (got < 0)
				throw new ExceptionUtils(103, "Unexpected end of compressed data.");
			bytesConsumed += got;
			decompressor.setInput(buffer, 0, got);
		}
		return -1;
	}

	protected int readByte() throws IOException {
		int b = source.read();
		if (b < 0)
			throw new ExceptionUtils(103, "Unexpected end of compressed data.");
		bytesConsumed++;
		return b;
	}

	/** Reads a little-endian 32-bit value. */
	protected int readInt() throws IOException {
		return readByte() | (readByte() << 8) | (readByte() << 16) | (readByte() << 24);
	}

	protected byte[] readBytes(int count) throws IOException {
		byte[] result = new byte[count];
		for (int i = 0; i < count; i++)
			result[i] = (byte)readByte();
		return result;
	}

	/** The little-endian value of length bytes at offset. */
	protected int getIntLE(byte[] data, int offset, int length) {
		int value = 0;
		for (int i = length - 1; i >= 0; i--)
			value = (value << 8) | (data[offset + i] & 255);
		return value;
	}

	@Override
	public void close() throws IOException {
		if (closed)
			return;
		if (closeSource)
			source.close();
		closed = true;
	}
}
