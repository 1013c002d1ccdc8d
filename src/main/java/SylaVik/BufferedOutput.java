/*
 * Wraps a stream in a BufferedOutputStream and passes writes, flush and close on to it.
 */
package SylaVik;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** The buffered byte sink of a compressing stream. */
public class BufferedOutput {
	private final OutputStream out;

	public BufferedOutput(OutputStream stream, DeflaterOptions options) {
		// Without options the buffer holds 8192 bytes; otherwise options.bufferSize sets its size.
		out = new BufferedOutputStream(stream, options == null ? 8192 : options.bufferSize);
	}

	public void writeBytes(byte[] data, int offset, int length) throws IOException {
		out.write(data, offset, length);
	}

	public void writeByte(int b) throws IOException {
		out.write(b);
	}

	public void flush() throws IOException {
		out.flush();
	}

	public void close() throws IOException {
		out.close();
	}
}
