package SylaVik;

import java.nio.charset.StandardCharsets;

/** String and byte helpers. */
class StringSplitter {
	static byte[] toBytes(String s) {
		return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
	}

	static byte[] copyBytes(byte[] b) {
		return b == null ? null : b.clone();
	}
}
