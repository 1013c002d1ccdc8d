package SylaVik;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Reads a gzip member. The header is parsed here, the body is raw deflate data, and the 8-byte
 * trailer is checked against the running CRC-32.
 */
public class GzipInputStream extends DecompressingInputStream {

	private String fileName = "";
	private String comment = "";
	private int modTimeSeconds = 0;
	private static final int DEFAULT_BUFFER = 4096;

	/**
	 * The length of the header in the file.
	 */
	private long headerLength = 0;

	String getFileName() { return this.fileName; }
	String getComment() { return this.comment; }
	/**
	 * The value is cast to long before multiplying, because 2,000,000,000 seconds times 1000 would
	 * overflow an int.
	 */
	long getModTime() { return (long)this.modTimeSeconds * 1000L; }

	private static int readAhead = 8;

	/**
	 * Wraps the stream in a PushbackInputStream of the given size, unless it already is one.
	 * @param in the input stream
	 * @param size the pushback buffer size
	 */
	private static PushbackInputStream wrapPushback(InputStream in, int size) {
		// An existing PushbackInputStream is reused so that rewindHeader unreads into the same
		// stream the caller holds.
		return (in instanceof PushbackInputStream) ? (PushbackInputStream)in : 
		  new PushbackInputStream(in, size);
	}

	public GzipInputStream(InputStream in) throws IOException {
		super(wrapPushback(in, DEFAULT_BUFFER), new Decompressor(), DEFAULT_BUFFER);
		// Gzip bodies have no zlib wrapper, so the decompressor must expect raw deflate.
		setRawDeflate(true);
	}

	/**
	 * Read a zero terminated string from a binary file.
	 */
	private String readZeroTerminated() throws IOException {
		int current = 0;
		int length = 0;
		String output = "";
		
		// The read happens before the length test, so a 501st byte without a zero is consumed and
		// the call throws. Each byte becomes the char with the same value.
		while (((current = this.source.read()) > 0) && (length++ < 500)) {
			char outputChar = (char)current;
			output += outputChar;
		}

		// The terminator is counted too. When the cap is hit, 501 bytes were read and 501 are
		// counted.
		this.bytesConsumed += length + ((current > 0)?0:1);

		if ( current != 0 ) { // end of data, or no terminator within 500 bytes
			throw new ExceptionUtils(102, "File name unreadable.");
		}

		return output;
	}

	public boolean hasAvailable() {
		try { 
			// An IOException from available is reported as no data.
			return ( (this.source.available() > 0));
		}
		catch(IOException ioErr) { 
			return false;
		} 
	}

	private void skipToData() throws IOException {
		this.source.skip(this.headerLength);
	}

	public void readHeader() throws IOException {
		// Header consists of 10 bytes of fixed data, followed by the optional fields given by the flags.
		int magic0 = this.source.read();
		// The bytes 1f 8b identify gzip. Compression method 8, deflate, is the only one accepted.
		if (magic0 != 0x1f) { throw new ExceptionUtils(102, "The GZIP header is invalid."); }
		int magic1 = this.source.read(); if (magic1 != 0x8b) { throw new ExceptionUtils(102, "The GZIP header is invalid."); }
		if (this.source.read() != 8) { throw new ExceptionUtils(102, "The GZIP header is invalid."); }

		int flags = this.source.read();
		// The top three flag bits are reserved and must be zero.
		if ((flags & 0xe0) != 0) { throw new ExceptionUtils(102, "The GZIP header is invalid."); }

		// Counts the four bytes read directly above.
		this.bytesConsumed += 4;
		this.modTimeSeconds = readInt();
		// Skips the extra flags and operating system bytes.
		readByte();
		readByte();
		
		// The Byte Range of the optional field.
		if ((flags & 4) != 0) {
			int tempByte = this.source.read();
			this.bytesConsumed += 1;
			if (tempByte == -1) { throw new ExceptionUtils(102, "The GZIP header is invalid."); }
			int lowByte = tempByte & 0xff;
			tempByte = this.source.read();
			this.bytesConsumed += 1;
			if (tempByte == -1) { throw new ExceptionUtils(102, "The GZIP header is invalid."); }
			int highByte = tempByte & 0xff;
			byte[] extraField = new byte[lowByte + (highByte << 8)];
			for(int i = 0; i < extraField.length; i++) { readByte(); }
		}
		
		// The Byte Range of an optional file name.
		if ((flags & 8) != 0) {
			this.fileName = this.readZeroTerminated();
		}

		// The Byte Range of an optional comment.
		if ((flags & 16) != 0) {
			this.comment = this.readZeroTerminated();
		}

		// The Byte Range of an optional CRC pair.
		if ((flags & 2) != 0) {
			// The header CRC-16 is skipped without being checked.
			readByte();readByte();
		}

		// A new checksum is started after the header so that the CRC-32 covers only decompressed
		// data.
		this.checksum = new Checksum();
	}

	/// <summary>
	/// Represent this as resetting the stream. It is actually just backing the stream up.
	/// </summary>
	public void rewindHeader() throws IOException {
		// Input the decompressor read beyond the compressed data is pushed back, leaving the
		// source right after that data.
		byte[] sum = decompressor.remainingInput();

		((PushbackInputStream)this.source).unread(sum, 0, sum.length);
		this.bytesConsumed -= sum.length;
		this.decompressor = new Decompressor();
	}

	@Override
	protected void readTrailer() throws IOException {
		byte[] buffer = readBytes(readAhead);

		// The first four bytes of the trailer hold the CRC-32 value.
		long expectedCheckSum = (getIntLE(buffer, 0, 4) & 0xFFFFFFFFL);

		// The next 4 little-endian bytes are the length of the uncompressed input; they are read but not checked.
		this.getIntLE(buffer, 4, 4);

		// Only the CRC-32 is compared; the size field is ignored.
		if (expectedCheckSum != this.checksum.getValue()) {
			throw new ExceptionUtils(127, "The CRC-32 checksum is incorrect.");
		}
	}
	
	@Override
	public void close() throws IOException {
		if (this.closed) { return; }
		// A zero expectedCrc skips this check. After the first successful close, further calls
		// return at once.
		if (this.expectedCrc != 0 && this.checksum != null && this.expectedCrc != this.checksum.getValue()) {
			throw new ExceptionUtils(127, "The CRC checksum is incorrect.");
		}
		if (this.closeSource) {
			this.source.close();
		}
		this.closed = true;
	}
}
