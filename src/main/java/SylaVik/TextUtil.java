/*
 * Static string helpers: null-tolerant comparison and emptiness checks, UTF-8 encoding and
 * decoding, a literal splitter, and two methods that delegate to CodecUtil.
 */
package SylaVik;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** Static text helpers of the settings classes. */
public class TextUtil {
	public static String normalize(String s) {
		return CodecUtil.nullToEmpty(s);
	}

	public static String encode(int format, String text) {
		return CodecUtil.encode(format, text);
	}

	/**
	 * Two nulls compare equal; a null against a non-null gives false.
	 */
	static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	static byte[] getBytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	static String decodeRange(byte[] b, int off, int len) {
		return new String(b, off, len, StandardCharsets.UTF_8);
	}

	static String decodeBytes(byte[] b) {
		return decodeRange(b, 0, b.length);
	}

	/** Splits at every occurrence of the separator (taken literally). */
	static String[] split(String s, String separator) {
		ArrayList<String> parts = new ArrayList<String>();
		int start = 0;
		int i;
		// A literal search, unlike String.split, so regex characters need no escaping and empty
		// parts are kept.
		while ((i = s.indexOf(separator, start)) >= 0) {
			parts.add(s.substring(start, i));
			start = i + separator.length();
		}
		// The text after the last separator is always added, so "a,,b" split on "," gives [a, "",
		// b], and a trailing separator yields a final empty part.
		parts.add(s.substring(start));
		return parts.toArray(new String[0]);
	}

	static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** Equal strings, two nulls included. */
	static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
