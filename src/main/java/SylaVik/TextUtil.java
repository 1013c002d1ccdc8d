package SylaVik;

/** Text helpers (this file holds the members the feed and stream classes call). */
class TextUtil {
	static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** Equal strings, two nulls included. */
	static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** null as "". */
	static String normalize(String s) {
		return s == null ? "" : s;
	}
}
