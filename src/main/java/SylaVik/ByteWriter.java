package SylaVik;

import java.io.ByteArrayOutputStream;

/** Collects bytes; writeLength writes a TLS vector length (two bytes, big-endian). */
class ByteWriter extends ByteArrayOutputStream {
	void writeLength(int length) {
		write(length >>> 8);
		write(length);
	}
}
