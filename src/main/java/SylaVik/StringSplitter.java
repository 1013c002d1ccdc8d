package SylaVik;

import java.util.ArrayList;
import java.util.List;

/** String helpers. */
public class StringSplitter {
	/** null as "". */
	public static String normalize(String s) {
		return s == null ? "" : s;
	}

	/** Splits at each occurrence of the delimiter, trimming the parts if asked. */
	public static String[] split(String s, String delimiter, boolean trim) {
		List<String> parts = new ArrayList<>();
		int start = 0, at;
		while ((at = s.indexOf(delimiter, start)) >= 0) {
			parts.add(s.substring(start, at));
			start = at + delimiter.length();
		}
		parts.add(s.substring(start));
		if (trim)
			parts.replaceAll(String::trim);
		return parts.toArray(new String[0]);
	}
}
