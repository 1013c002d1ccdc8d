/*
 * Static helpers for UTF-8 conversion, splitting on a literal separator and decoding bytes with a
 * named charset, where a null or empty encoding means UTF-8 and an unknown one raises a
 * StreamException with code 303.
 */
package SylaVik;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import java.nio.charset.StandardCharsets;

/** String and byte helpers. */
class StringSplitter {
	static byte[] toBytes(String s) {
		// Null becomes an empty array, whereas copyBytes keeps null as null.
		return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
	}

	static byte[] copyBytes(byte[] b) {
		return b == null ? null : b.clone();
	}

	/** Splits on every occurrence of the separator; no occurrence gives the whole string. */
	static String[] split(String s, String separator) {
		Vector parts = new Vector();
		int from = 0, at;
		// Each match ends one part, so split("a,,b", ",") gives "a", "", "b", and a trailing
		// separator adds an empty last part.
		while ((at = s.indexOf(separator, from)) >= 0) {
			parts.add(s.substring(from, at));
			from = at + separator.length();
		}
		parts.add(s.substring(from));
		return (String[]) parts.toArray(new String[0]);
	}

	static String decode(byte[] data, String encoding) {
		return decodeRange(data, 0, data.length, encoding);
	}

	static String decodeRange(byte[] data, int offset, int length, String encoding) {
		try {
			return new String(data, offset, length, encoding == null || encoding.length() == 0 ? "UTF-8" : encoding);
		} catch (UnsupportedEncodingException e) {
			throw new StreamException(e, 303, "Unsupported encoding: " + encoding);
		}
	}

	/** null as "". */
	static String normalize(String s) {
		return s == null ? "" : s;
	}

	/** Splits like {@link #split(String, String)}, trimming the parts if asked. */
	static String[] split(String s, String separator, boolean trim) {
		String[] parts = split(s, separator);
		// With trim false the loop does not run and the parts come back untouched.
		for (int i = 0; trim && i < parts.length; i++)
			parts[i] = parts[i].trim();
		return parts;
	}

	static byte[] getBytes(String s) {
		return toBytes(s);
	}
}
