package SylaVik;

import java.nio.charset.StandardCharsets;

import java.nio.charset.Charset;
import java.util.Base64;

/** Static codec helpers: text buffers, encodings, Base64. */
public class CodecUtil {
	public static final int ENCODING_BASE64 = 1;

	public static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	/** Encodes the text's UTF-8 bytes; 1 is Base64. */
	public static String encode(int format, String text) {
		byte[] data = nullToEmpty(text).getBytes(Charset.forName("utf-8"));
		if (format != ENCODING_BASE64) throw new ExceptionUtils(209, "Unsupported encoding format: " + format);
		return Base64.getEncoder().encodeToString(data);
	}

	public static String substring(StringBuffer sb, int start, int end) {
		return sb.substring(start, end);
	}

	public static char charAt(StringBuffer sb, int index) {
		return sb.charAt(index);
	}

	public static String tail(StringBuffer sb, int start) {
		return sb.substring(start);
	}

	public static byte[] convert(String text, String encoding) {
		try {
			return text.getBytes(Charset.forName(encoding));
		} catch (IllegalArgumentException e) {
			return text.getBytes(Charset.forName("utf-8"));
		}
	}

	static byte[] copyRange(byte[] b, int offset, int length) {
		byte[] r = new byte[length];
		System.arraycopy(b, offset, r, 0, length);
		return r;
	}

	public static byte[] getBytes(String s) {
		return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
	}

	/** A parsed value as the bytes of its text (UTF-8), as parsers hand values to their handlers. */
	public static byte[] escape(String s) {
		return getBytes(s);
	}

	/** Whether two names are the same, case ignored (null equals only null). */
	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/** Whether two names are the same, case and the brackets of a quoted name ignored. */
	public static boolean equalsName(String a, String b) {
		return StringUtil.namesEqual(a, b);
	}

	public static boolean namesEqual(String a, String b) {
		return StringUtil.namesEqual(a, b);
	}

	public static byte[] toBytes(String s) {
		return getBytes(s);
	}

	/** The text's bytes (UTF-8), as a request body. */
	public static byte[] encode(String text) {
		return getBytes(text);
	}
}
