package SylaVik;

/** String helpers of the engine (this file holds the members the XML/JSON writers call). */
public class StringUtil {
	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String valueOrDefault(String s, String defaultValue) {
		return s == null ? defaultValue : s;
	}

	/** Parses a decimal integer (surrounding blanks allowed); throws NumberFormatException. */
	public static int parseInt(String s) {
		return Integer.parseInt(s.trim());
	}

	/** Escapes &amp;, &lt;, &gt;, &quot; and &apos; for XML text and attribute values; null gives "". */
	public static String escapeXml(String s) {
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
