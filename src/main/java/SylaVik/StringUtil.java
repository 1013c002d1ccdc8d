package SylaVik;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/** Static text helpers of the engine. */
public class StringUtil {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNullOrEmpty(String s) {
		return isEmpty(s);
	}

	public static boolean toBoolean(String s, boolean def) {
		if (isEmpty(s)) return def;
		s = s.trim();
		if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equals("1") || s.equalsIgnoreCase("on")) return true;
		if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("no") || s.equals("0") || s.equalsIgnoreCase("off")) return false;
		return def;
	}

	public static boolean isInteger(String s) {
		try {
			Integer.parseInt(s.trim());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static int toInt(String s) {
		return Integer.parseInt(s.trim());
	}

	public static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static int parseInt(String s) {
		return Integer.parseInt(s.trim());
	}

	public static String valueOrDefault(String s, String def) {
		return isEmpty(s) ? def : s;
	}

	public static String intToString(int i) {
		return Integer.toString(i);
	}

	public static String escapeXml(String s) {
		if (s == null) return "";
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Replaces the XML entities (named and numeric) of the text by their characters. */
	public static String unescape(String s) {
		if (s == null || s.indexOf('&') < 0) return s;
		StringBuilder sb = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			int semi = c == '&' ? s.indexOf(';', i) : -1;
			if (semi > i + 1 && semi - i <= 10) {
				String e = s.substring(i + 1, semi);
				String r = e.equals("lt") ? "<" : e.equals("gt") ? ">" : e.equals("amp") ? "&" : e.equals("quot") ? "\"" : e.equals("apos") ? "'" : null;
				try {
					if (r == null && e.startsWith("#x")) r = new String(Character.toChars(Integer.parseInt(e.substring(2), 16)));
					else if (r == null && e.startsWith("#")) r = new String(Character.toChars(Integer.parseInt(e.substring(1))));
				} catch (IllegalArgumentException ex) {
					r = null;
				}
				if (r != null) {
					sb.append(r);
					i = semi + 1;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	public static String unescapeXml(String s) {
		return unescape(s);
	}

	public static String decode(byte[] data, String encoding) throws DecodeException {
		try {
			return new String(data, Charset.forName(isEmpty(encoding) ? "utf-8" : encoding));
		} catch (IllegalArgumentException e) {
			throw new DecodeException("Unsupported encoding: " + encoding);
		}
	}

	public static String bytesToString(byte[] data, String encoding) throws DecodeException {
		return decode(data, encoding);
	}

	public static String errorText(Exception e) {
		return e.getMessage() != null ? e.getMessage() : e.toString();
	}

	public static String getExceptionMessage(Exception e) {
		return errorText(e);
	}

	public static String[] split(String s, String separators) {
		Vector<String> parts = new Vector<String>();
		int start = 0;
		for (int i = 0; i <= s.length(); i++) {
			if (i == s.length() || separators.indexOf(s.charAt(i)) >= 0) {
				parts.add(s.substring(start, i));
				start = i + 1;
			}
		}
		return parts.toArray(new String[0]);
	}

	/** A path as a name: '/' and '[' become '_', '.' and ']' are dropped. */
	public static String toIdentifier(String path) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < path.length(); i++) {
			char c = path.charAt(i);
			if (c == '/' || c == '[') sb.append('_');
			else if (c != '.' && c != ']') sb.append(c);
		}
		return sb.toString();
	}

	public static String toKeyName(String path) {
		return toIdentifier(path);
	}

	/** The text with its line breaks and tabs turned into blanks and its ends trimmed. */
	public static String normalize(String s) {
		return s == null ? "" : s.replace('\r', ' ').replace('\n', ' ').replace('\t', ' ').trim();
	}

	/** A name as an XML element name: characters a name cannot hold become '_'. */
	public static String toTagName(String name) {
		StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			sb.append(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == ':' ? c : '_');
		}
		if (sb.length() == 0 || !(Character.isLetter(sb.charAt(0)) || sb.charAt(0) == '_')) sb.insert(0, '_');
		return sb.toString();
	}

	public static Enumeration keys(HashMap map) {
		return Collections.enumeration(map.keySet());
	}

	/** Copies the values of src into dst; names dst already has stay unless overwrite is set. */
	public static void copyValues(JsonRecord src, JsonRecord dst, boolean overwrite) {
		for (String name : src.getColumnNames()) {
			if (!overwrite && dst.contains(name)) continue;
			dst.remove(name);
			for (int i = 0; i < src.getCount(name); i++)
				dst.addValue(name, src.getValueAt(name, i));
		}
	}

	/** Copies into the settings the connection properties they do not have yet. */
	public static void copySettings(JsonRecord settings, JsonRecord properties) {
		copyValues(properties, settings, false);
	}

	/** Reads a file, relative paths against the working directory. */
	public static byte[] readFile(InputContext context, String path) throws RsbException {
		try {
			return Files.readAllBytes(new File(path).toPath());
		} catch (IOException e) {
			throw new RsbException("IOException", "Unable to read the file " + path + ": " + errorText(e));
		}
	}

	/** Whether operations trace their inputs (to the logfile of their settings, if one is set). */
	public static boolean isLogging() {
		return true;
	}

	/** Appends the operation's inputs (all, or the names given) to the logfile of its settings. */
	public static void logRequest(InputContext context, String[] names) {
		String file = context.getSetting("logfile");
		if (isEmpty(file)) return;
		StringBuilder sb = new StringBuilder("Inputs:");
		for (String n : names != null ? names : context.getInput().getColumnNames())
			if (!n.toLowerCase().contains("password")) sb.append(' ').append(n).append('=').append(context.getInput().get(n));
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(file, true)) {
			out.write((sb + "\r\n").getBytes(Charset.forName("utf-8")));
		} catch (IOException e) {
			// the operation goes on without its log
		}
	}

	public static String nameOf(Object o) {
		return o.getClass().getSimpleName().replaceFirst("(Function|Formatter)$", "").toLowerCase();
	}

	public static String identify(Object o) {
		return nameOf(o);
	}

	public static String getClassName(Object o) {
		return nameOf(o);
	}

	public static String getMessage(Exception e) {
		return e.getMessage() != null ? e.getMessage() : e.toString();
	}

	public static boolean isNumber(String s) {
		return s != null && s.matches("[-+]?\\d+(\\.\\d+)?");
	}

	public static int toInt(String s, int def) {
		return parseInt(s, def);
	}

	public static long toLong(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static double parseDouble(String s, double def) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static String toString(long l) {
		return Long.toString(l);
	}

	public static DateTimeValue parseFileTime(String s, DateTimeValue def) {
		long l = toLong(s, -1L);
		return l >= 0 ? new DateTimeValue(l, true) : def;
	}

	public static byte[] getBytes(String s) {
		return s.getBytes(Charset.forName("utf-8"));
	}

	/** Hands a full log file off: renames it with the time, so that a new one starts under its name. */
	public static void rotateFile(String path) {
		File f = new File(path);
		f.renameTo(new File(path + "." + new java.text.SimpleDateFormat("yyyyMMddHHmmssSSS").format(new java.util.Date())));
	}

	/** Whether two names are the same, case ignored and the brackets of a quoted name dropped. */
	public static boolean namesEqual(String a, String b) {
		if (a == null || b == null) return a == b;
		return unbracket(a).equalsIgnoreCase(unbracket(b));
	}

	private static String unbracket(String s) {
		s = s.trim();
		return s.length() > 1 && s.startsWith("[") && s.endsWith("]") ? s.substring(1, s.length() - 1) : s;
	}

	/** Copies the values of src into dst; names dst already has stay unless overwrite is set. */
	public static void copyAttributes(ResultRow src, ResultRow dst, boolean overwrite) {
		copyValues(src, dst, overwrite);
	}

	public static void copyValues(ResultRow src, ResultRow dst, boolean overwrite) {
		if (src instanceof JsonRecord && dst instanceof JsonRecord) {
			copyValues((JsonRecord) src, (JsonRecord) dst, overwrite);
			return;
		}
		for (String name : src.getColumnNames())
			if (overwrite || dst.getValue(name) == null) dst.setValue(name, src.getValue(name));
	}

	public static String encodeBase64(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/** The trace of the operations' inputs, to the logfile of their settings (see logRequest). */
	public static boolean isDebugEnabled() {
		return isLogging();
	}

	public static boolean isLoggingEnabled() {
		return isLogging();
	}

	public static boolean isCheckEnabled() {
		return isLogging();
	}

	public static void logInputs(InputContext context, String[] names) {
		logRequest(context, names);
	}

	public static void checkInputs(InputContext context, String[] names) {
		logRequest(context, names);
	}

	public static boolean isTracing() {
		return isLogging();
	}

	public static boolean isTraceEnabled() {
		return isLogging();
	}

	public static void trace(InputContext context, String[] names) {
		logRequest(context, names);
	}

	public static void traceInputs(InputContext context, String[] names) {
		logRequest(context, names);
	}

	public static String xmlDecode(String s) {
		return unescape(s);
	}

	public static String urlEncode(String s) {
		return java.net.URLEncoder.encode(s == null ? "" : s, java.nio.charset.StandardCharsets.UTF_8);
	}

	/** The text as a form value (application/x-www-form-urlencoded). */
	public static String escapeForm(String s) {
		return urlEncode(s);
	}

	/** The text URL-encoded (space as %20); with all, '/' and ':' are encoded too (ReportConnector encodes its report URL so, twice), else they stay. */
	public static String encodeUrl(String s, boolean all) {
		String e = urlEncode(s).replace("+", "%20");
		return all ? e : e.replace("%2F", "/").replace("%3A", ":");
	}

	public static String fromBytes(byte[] data) {
		return new String(data, Charset.forName("utf-8"));
	}

	public static String toText(byte[] data) {
		return fromBytes(data);
	}

	/** The values of the names matching the pattern ('*' any text), keyed by the name without the pattern's leading text. */
	public static java.util.Hashtable getMatchingValues(JsonRecord row, String pattern) {
		java.util.Hashtable values = new java.util.Hashtable();
		int star = pattern.indexOf('*');
		for (String name : row.findNames(pattern))
			if (row.get(name) != null) values.put(star > 0 ? name.substring(star) : name, row.get(name));
		return values;
	}

	/* ----- members the query path uses ----- */

	public static String combinePath(String base, String path) {
		return RsbUtil.combinePath(base, path);
	}

	public static boolean fileExists(String path) {
		return path != null && new File(path).isFile();
	}

	/** The parts of s between the separator characters, trimmed when trim is set. */
	public static String[] split(String s, boolean trim, String separators) {
		String[] parts = split(s, separators);
		for (int i = 0; trim && i < parts.length; i++) parts[i] = parts[i].trim();
		return parts;
	}

	/** A comma-separated list; empty entries stay (they keep lists that go together aligned) unless dropEmpty. */
	public static String[] splitList(String s, boolean dropEmpty) {
		return dropEmpty ? splitTokens(s, true, ",") : split(s, true, ",");
	}

	/** The non-empty trimmed parts of s between the separator characters. */
	public static String[] splitTokens(String s, boolean trim, String separators) {
		Vector<String> parts = new Vector<String>();
		for (String part : split(s, trim, separators)) if (part.length() > 0) parts.add(part);
		return parts.toArray(new String[0]);
	}

	public static String[] tokenize(String s, boolean trim, String separators) {
		return splitTokens(s, trim, separators);
	}

	public static boolean parseBoolean(String s, boolean def) {
		return toBoolean(s, def);
	}

	/** "true" or "false" for the boolean text (1, yes, on, ...), def when it is none. */
	public static String toBooleanString(String s, boolean def) {
		return String.valueOf(toBoolean(s, def));
	}

	/** A value as text: numbers without a needless ".0" or exponent. */
	public static String valueToString(Object value) {
		if (value == null) return null;
		if (value instanceof Double || value instanceof Float || value instanceof java.math.BigDecimal) {
			java.math.BigDecimal d = new java.math.BigDecimal(value.toString()).stripTrailingZeros();
			return d.scale() < 0 ? d.setScale(0).toPlainString() : d.toPlainString();
		}
		return value.toString();
	}

	public static String toText(Object value) {
		return value == null ? "" : valueToString(value);
	}

	public static String toText(boolean value) {
		return String.valueOf(value);
	}

	/** A column name as a row name: blanks become '_'. */
	public static String normalizeName(String name) {
		return name == null ? null : name.trim().replace(' ', '_');
	}
}
