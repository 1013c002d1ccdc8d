/*
 * Checks the project's gzip and deflate streams against java.util.zip and the gzip command-line
 * tool, using sample() as input. GzipOutputStream output must be readable by GZIPInputStream and
 * by gzip, including the stored file name. GzipInputStream must read JDK output made of two
 * members, and a flipped CRC bit must raise error code 127. Adler-32, the bit buffer and raw
 * deflate reading are also checked on their own.
 */
package SylaVik;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;
import java.util.Random;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import org.junit.jupiter.api.Test;

class GzipTest {
	/**
	 * The fixed seed 7 makes every run produce the same bytes. Noise blocks of 500 random bytes go
	 * in at i = 0, 100, …, 2900, which gives 30 blocks mixed into otherwise compressible text.
	 */
	static byte[] sample() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Random random = new Random(7);
		for (int i = 0; i < 3000; i++) {
			out.writeBytes(("line " + i + " of the sample text, " + random.nextInt(50) + "\n").getBytes());
			if (i % 100 == 0) {
				byte[] noise = new byte[500];
				random.nextBytes(noise);
				out.writeBytes(noise);
			}
		}
		return out.toByteArray();
	}

	@Test
	void outputIsReadByJdkAndGzip() throws Exception {
		byte[] data = sample();
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		GzipOutputStream gz = new GzipOutputStream(packed);
		gz.setFileName("sample.txt");
		// The data is written through the array, single-byte and array paths in turn, so each
		// write method feeds the same stream.
		gz.write(data, 0, 1000);
		for (int i = 1000; i < 1100; i++)
			gz.write(data[i]);
		gz.write(data, 1100, data.length - 1100);
		gz.close();
		byte[] bytes = packed.toByteArray();
		// Text makes up most of the sample, so the packed size is expected to fall below half of
		// the input.
		assertTrue(bytes.length < data.length / 2);
		assertArrayEquals(data, new GZIPInputStream(new ByteArrayInputStream(bytes)).readAllBytes());

		Path file = Files.createTempFile("gz", ".gz");
		Files.write(file, bytes);
		// gzip -lN lists the original name stored in the header, which shows that setFileName
		// wrote it.
		Process p = new ProcessBuilder("gzip", "-lN", file.toString()).start();
		assertTrue(new String(p.getInputStream().readAllBytes()).contains("sample.txt"));
		p = new ProcessBuilder("gzip", "-dc", file.toString()).start();
		assertArrayEquals(data, p.getInputStream().readAllBytes());
		// A zero exit status means gzip also accepted the trailer.
		assertEquals(0, p.waitFor());
		Files.delete(file);
	}

	@Test
	void jdkOutputIsReadBack() throws IOException {
		byte[] data = sample();
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		// Two complete gzip members are concatenated in one buffer, so the reader has to carry on
		// past the first member's trailer.
		for (int member = 0; member < 2; member++)
			try (GZIPOutputStream gz = new GZIPOutputStream(packed)) {
				gz.write(data);
			}
		GzipInputStream in = new GzipInputStream(new ByteArrayInputStream(packed.toByteArray()));
		byte[] back = in.readAllBytes();
		assertEquals(2 * data.length, back.length);
		// The length check covers both copies, and comparing the second half shows the second
		// member decoded correctly.
		assertArrayEquals(data, java.util.Arrays.copyOfRange(back, data.length, back.length));
	}

	@Test
	void corruptStreamRaisesCrcError() throws IOException {
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(packed)) {
			gz.write("some text to pack".getBytes());
		}
		byte[] bytes = packed.toByteArray();
		// A gzip trailer is the CRC-32 followed by the input size, 4 bytes each. Index length - 8
		// is therefore the CRC's first byte, and flipping one bit there breaks only the checksum.
		bytes[bytes.length - 8] ^= 1;
		GzipInputStream in = new GzipInputStream(new ByteArrayInputStream(bytes));
		ExceptionUtils e = assertThrows(ExceptionUtils.class, in::readAllBytes);
		assertEquals(127, e.getErrorCode());
	}

	@Test
	void adler32KnownValues() {
		byte[] text = "Wikipedia".getBytes();
		Adler32Checksum a = new Adler32Checksum();
		a.update(text, 0, text.length);
		// Adler-32 of 'Wikipedia' is 0x11E60398. The second class must give the same value as four
		// big-endian bytes.
		assertEquals(0x11E60398L, a.getValue());
		Adler32Checksum2 b = new Adler32Checksum2();
		b.update(text, 0, text.length);
		assertArrayEquals(new byte[] { 0x11, (byte)0xE6, 0x03, (byte)0x98 }, b.toBytes());
	}

	@Test
	void bitBufferResetDropsPendingBits() {
		BitBuffer2 bits = new BitBuffer2();
		// Three bits are left pending without completing a byte. After reset, only the 16 zero
		// bits written next may come out, so exactly two zero bytes are read.
		bits.writeBits(5, 3);
		bits.reset();
		bits.writeBits(0, 16);
		byte[] out = new byte[2];
		assertEquals(2, bits.readBytes(out, 0, 2));
		assertArrayEquals(new byte[2], out);
	}

	@Test
	void rawDeflateFromAPlainStreamIsReadToTheEnd() throws IOException {
		byte[] data = sample();
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		try (DeflaterOutputStream out = new DeflaterOutputStream(packed, new Deflater(9, true))) {
			out.write(data);
		}
		// Deflater(9, true) writes deflate data with no zlib header. setRawDeflate(true) makes the
		// reader expect that headerless form, and the empty braces create an anonymous subclass to
		// instantiate.
		DecompressingInputStream in = new DecompressingInputStream(new ByteArrayInputStream(packed.toByteArray()), new Decompressor(), 4096) { };
		in.setRawDeflate(true);
		assertArrayEquals(data, in.readAllBytes());
	}
}
