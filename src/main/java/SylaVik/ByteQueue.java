/*
 * ByteArrayOutputStream under list-style names: add, addRange and append grow it, toArray returns
 * a copy of the bytes and clear empties it.
 */
package SylaVik;

import java.io.ByteArrayOutputStream;

/** A growable byte buffer. */
public class ByteQueue extends ByteArrayOutputStream {
	public ByteQueue() {
	}

	public void add(byte b) {
		write(b);
	}

	public void addRange(byte[] data, int offset, int length) {
		write(data, offset, length);
	}

	public void append(byte[] data) {
		write(data, 0, data.length);
	}

	public byte[] toArray() {
		return toByteArray();
	}

	public void clear() {
		reset();
	}
}
