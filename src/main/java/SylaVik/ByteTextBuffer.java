package SylaVik;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Collects UTF-8 bytes and hands out the text of the complete characters received so far. */
public class ByteTextBuffer {
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	public void append(byte[] data) {
		bytes.write(data, 0, data.length);
	}

	public String takeText() {
		byte[] b = bytes.toByteArray();
		int end = b.length, i = end - 1;
		while (i >= 0 && i > end - 4 && (b[i] & 0xC0) == 0x80) i--;
		if (i >= 0 && (b[i] & 0x80) != 0) {
			int need = (b[i] & 0xE0) == 0xC0 ? 2 : (b[i] & 0xF0) == 0xE0 ? 3 : 4;
			if (end - i < need) end = i;
		}
		bytes.reset();
		bytes.write(b, end, b.length - end);
		return new String(b, 0, end, StandardCharsets.UTF_8);
	}
}
