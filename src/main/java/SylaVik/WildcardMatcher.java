package SylaVik;

/** Matches text against a pattern where '*' stands for any text and '?' for one character. */
public class WildcardMatcher {
	public static boolean matches(String value, String pattern) {
		return value != null && pattern != null && InputContext.wildcard(pattern).matcher(value).matches();
	}
}
