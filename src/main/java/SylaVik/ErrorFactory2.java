package SylaVik;

import java.text.MessageFormat;

/**
 * Builds the engine's errors from a code and a message pattern ({0}, {1}, ...).
 * Simplest working form for the SQL parser; the formatter issue owns the full class.
 */
public class ErrorFactory2 {
	public static RsbException create(String code, String pattern, Object[] args) {
		return new RsbException(code, localizeFormat(pattern, args));
	}

	public static String localize(String message) {
		return message;
	}

	public static String localizeFormat(String pattern, Object[] args) {
		return MessageFormat.format(pattern.replace("'", "''"), args);
	}

	public static String format(String pattern, Object... args) {
		return localizeFormat(pattern, args);
	}
}
