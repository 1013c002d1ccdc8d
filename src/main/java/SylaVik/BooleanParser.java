/*
 * Static text parsers that hand off to StringUtil with false or 0 as the second argument; the
 * three boolean methods give the same result.
 */
package SylaVik;

/** Reads booleans and integers from text. */
public class BooleanParser {
	public static boolean parse(String s) {
		return StringUtil.toBoolean(s, false);
	}

	public static boolean parseBoolean(String s) {
		return parse(s);
	}

	public static boolean isTrue(String s) {
		return parse(s);
	}

	public static int parseInt(String s) {
		return StringUtil.parseInt(s, 0);
	}
}
