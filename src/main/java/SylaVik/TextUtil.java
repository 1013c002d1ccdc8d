package SylaVik;

/** Static text helpers of the settings classes. */
public class TextUtil {
	public static String normalize(String s) {
		return CodecUtil.nullToEmpty(s);
	}

	public static String encode(int format, String text) {
		return CodecUtil.encode(format, text);
	}

	static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** Equal strings, two nulls included. */
	static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
