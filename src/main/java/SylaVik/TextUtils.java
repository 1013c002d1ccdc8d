package SylaVik;

import java.nio.charset.StandardCharsets;

/** Text as its ISO-8859-1 bytes (one byte a character). */
class TextUtils {
	static byte[] toBytes(String s) {
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}
}
