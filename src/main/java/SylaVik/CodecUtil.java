package SylaVik;

import java.nio.charset.StandardCharsets;

/** Text/byte helpers. */
public class CodecUtil {
	public static byte[] getBytes(String s) {
		return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
	}
}
