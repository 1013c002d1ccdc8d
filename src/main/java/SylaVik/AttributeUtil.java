package SylaVik;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;

/** Static helpers of the items: the attribute-name grammar "[prefix:]name[#[n]]" and script paths. */
public class AttributeUtil {
	/**
	 * Parses an attribute name: text is the prefix (null if none), key the name, closed is set by
	 * '#' (position n of "#n", -1 for a bare '#'), skip by wildcards. Null for an invalid name.
	 * Names that are not case-sensitive are lower-cased.
	 */
	public static ElementState parseAttributeName(String name, boolean caseSensitive) {
		if (name == null || (name = name.trim()).length() == 0) return null;
		ElementState es = new ElementState();
		es.name = name;
		if (!caseSensitive) name = name.toLowerCase();
		int hash = name.indexOf('#');
		if (hash >= 0) {
			es.closed = true;
			String n = name.substring(hash + 1);
			name = name.substring(0, hash);
			if (n.length() > 0) {
				try {
					es.position = Integer.parseInt(n);
				} catch (NumberFormatException e) {
					return null;
				}
			}
		}
		int colon = name.indexOf(':'), at = name.indexOf('@');
		if (colon >= 0 && !(at >= 0 && colon > at)) {
			es.text = name.substring(0, colon);
			name = name.substring(colon + 1);
		}
		if (name.length() == 0) return null;
		es.key = name;
		es.skip = name.indexOf('*') >= 0 || name.indexOf('?') >= 0 || (es.text != null && es.text.indexOf('*') >= 0);
		return es;
	}

	public static ElementState parseElement(String name, boolean caseSensitive) {
		return parseAttributeName(name, caseSensitive);
	}

	public static Enumeration enumerateKeys(HashMap map) {
		return Collections.enumeration(map.keySet());
	}

	public static Enumeration keys(HashMap map) {
		return enumerateKeys(map);
	}

	public static String normalizeKey(String name) {
		return isNullOrEmpty(name) ? null : name.trim().toLowerCase();
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String combinePath(ExecutionContext context, String base, String path) {
		if (isNullOrEmpty(base) || new File(path).isAbsolute()) return path;
		return new File(base, path).getPath();
	}

	/** "~/x" is the path x under the context's location (the working directory without one). */
	public static String resolveVirtualPath(ExecutionContext context, String path) {
		String root = context == null || context.location == null ? System.getProperty("user.dir") : context.location;
		return new File(root, path.substring(path.indexOf('~') + 1)).getPath();
	}

	public static String getDirectory(String path) {
		File parent = new File(path).getAbsoluteFile().getParentFile();
		return parent == null ? null : parent.getPath();
	}

	public static IncludePaths resolveIncludePaths(ExecutionContext context, String path) {
		IncludePaths paths = new IncludePaths();
		paths.path = path;
		paths.directory = getDirectory(path);
		return paths;
	}

	public static String readText(InputContext context, String path) throws RsbException {
		try {
			return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RsbException("IOException", "Unable to read " + path + ": " + StringUtil.errorText(e));
		}
	}

	public static boolean toBoolean(String s, boolean def) {
		return StringUtil.toBoolean(s, def);
	}

	public static void copyAttributes(JsonRecord src, JsonRecord dst, boolean overwrite) {
		StringUtil.copyValues(src, dst, overwrite);
	}

	/* ----- the result writers' and remote calls' helpers ----- */

	/** The parsed attribute name, its case kept (the name as the result writers show it). */
	public static ElementState getElementState(String name) {
		return parseAttributeName(name, true);
	}

	public static ElementState lookupElement(String name) {
		return getElementState(name);
	}

	/** Escapes &amp;, &lt;, &gt; and &quot; for HTML; null stays null. */
	public static String htmlEncode(String s) {
		return s == null ? null : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Puts the escape character before each of the characters (and before itself). */
	public static String escape(String s, char[] chars, char escapeChar) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; s != null && i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == escapeChar || new String(chars).indexOf(c) >= 0)
				sb.append(escapeChar);
			sb.append(c);
		}
		return sb.toString();
	}

	/** The integer, or 0 if the text is none. */
	public static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** Whether the comma or space separated flags hold the option (case ignored). */
	public static boolean hasOption(String option, String flags) {
		if (flags == null)
			return false;
		for (String f : flags.split("[,\\s]+"))
			if (f.equalsIgnoreCase(option))
				return true;
		return false;
	}

	/** The item's attributes as a form: name=value&amp;... (URL-encoded, one pair a value). */
	public static String serializeItem(Item item) {
		StringBuilder sb = new StringBuilder();
		java.util.Vector names = item.listAttributeNames(null, false);
		for (int i = 0; i < names.size(); i++) {
			String name = (String) names.get(i);
			java.util.Vector values = item.lookupValues(name, false);
			for (int j = 0; values != null && j < values.size(); j++)
				sb.append(sb.length() > 0 ? "&" : "").append(java.net.URLEncoder.encode(name, java.nio.charset.StandardCharsets.UTF_8))
						.append('=').append(java.net.URLEncoder.encode((String) values.get(j), java.nio.charset.StandardCharsets.UTF_8));
		}
		return sb.toString();
	}
}
