package SylaVik;

import java.util.Vector;

/** One "name=value" part of an HTTP header such as Set-Cookie. */
public class HeaderAttribute {
	private final String name;
	private final String value;

	public HeaderAttribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/** The ';'-separated parts of the header, in order; quotes around values are dropped. */
	public static Vector parseAll(String header) {
		Vector parts = new Vector();
		for (String part : header.split(";")) {
			if (part.trim().length() == 0) continue;
			int eq = part.indexOf('=');
			String v = eq < 0 ? "" : part.substring(eq + 1).trim();
			if (v.length() > 1 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
			parts.add(new HeaderAttribute((eq < 0 ? part : part.substring(0, eq)).trim(), v));
		}
		return parts;
	}

	/** The value of the first part of the name after the leading one, or "". */
	public static String findValue(Vector parts, String name) {
		for (int i = 1; i < parts.size(); i++) {
			HeaderAttribute a = (HeaderAttribute) parts.elementAt(i);
			if (a.name.equalsIgnoreCase(name)) return a.value;
		}
		return "";
	}

	public static boolean hasFlag(Vector parts, String name) {
		for (int i = 1; i < parts.size(); i++)
			if (((HeaderAttribute) parts.elementAt(i)).name.equalsIgnoreCase(name)) return true;
		return false;
	}
}
