/*
 * UTF-8 conversions between strings and bytes, copies that accept null, subarrays and PEM armour
 * for DER bytes.
 */
package SylaVik;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Byte helpers. */
class ByteUtils {
	static byte[] toBytes(String s) {
		// A null string gives an empty array instead of failing.
		return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
	}

	static byte[] copy(byte[] b) {
		return b == null ? new byte[0] : b.clone();
	}

	/** PEM armour of DER bytes under the label (e.g. CERTIFICATE). */
	static byte[] toPem(byte[] der, String label) {
		// MIME Base64 in lines of 64 characters ending in CRLF; the encoder adds no final line
		// break, so the header, body and footer each get one here.
		String body = Base64.getMimeEncoder(64, new byte[] { '\r', '\n' }).encodeToString(der);
		return ("-----BEGIN " + label + "-----\r\n" + body + "\r\n-----END " + label + "-----\r\n").getBytes(StandardCharsets.US_ASCII);
	}

	static byte[] subarray(byte[] b, int offset, int length) {
		return java.util.Arrays.copyOfRange(b, offset, offset + length);
	}

	static byte[] encodeString(String s) {
		return toBytes(s);
	}

	static String decodeString(byte[] b, int offset, int length) {
		return new String(b, offset, length, StandardCharsets.UTF_8);
	}

	static String bytesToString(byte[] b) {
		// Decodes the whole array as UTF-8, so b must not be null.
		return decodeString(b, 0, b.length);
	}
}
