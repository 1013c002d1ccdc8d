package SylaVik;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An OutputStream that deflates what is written to it. Subclasses write the wrapper around the
 * deflate data through the hooks {@link #writeHeader()} and {@link #writeTrailer()}.
 */
public abstract class CompressingOutputStream extends OutputStream {
	protected BufferedOutput output;
	protected DeflaterWrapper deflater;
	protected boolean headerWritten = false;
	private boolean closed = false;

	protected void writeHeader() throws IOException {
	}

	protected void writeTrailer() throws IOException {
	}

	@Override
	public void write(int b) throws IOException {
		write(new byte[] { (byte)b }, 0, 1);
	}

	@Override
	public void write(byte[] buffer, int offset, int length) throws IOException {
		if (closed)
			throw new IOException("Stream closed");
		if (!headerWritten) {
			writeHeader();
			headerWritten = true;
		}
		deflater.deflate(buffer, offset, length);
	}

	/** Writes a 32-bit value little-endian. */
	protected void writeInt(int value) throws IOException {
		for (int i = 0; i < 4; i++)
			output.writeByte((value >> (8 * i)) & 255);
	}

	@Override
	public void flush() throws IOException {
		output.flush();
	}

	@Override
	public void close() throws IOException {
		if (closed)
			return;
		if (!headerWritten) {
			writeHeader();
			headerWritten = true;
		}
		deflater.finish();
		writeTrailer();
		output.close();
		closed = true;
	}
}
