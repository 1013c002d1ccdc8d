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
}
