package SylaVik;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Text and Base64 helpers of the authentication strings. */
class EncodingUtil {
	static byte[] toBytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/** Base64, in lines of 76 characters when lineBreaks is set. */
	static byte[] encode(byte[] data, boolean lineBreaks) {
		return (lineBreaks ? Base64.getMimeEncoder() : Base64.getEncoder()).encode(data);
	}

	static String toText(byte[] data) {
		return new String(data, StandardCharsets.ISO_8859_1);
	}
}
