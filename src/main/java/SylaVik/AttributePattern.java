/*
 * Wraps a compiled java.util.regex pattern; each matcher call returns a new AttributeMatcher over
 * the text.
 */
package SylaVik;

import java.util.regex.Pattern;

/** A compiled regular expression. */
public class AttributePattern {
	private final Pattern pattern;

	public AttributePattern(String regex) {
		pattern = Pattern.compile(regex);
	}

	public AttributeMatcher matcher(String text) {
		return new AttributeMatcher(pattern.matcher(text));
	}
}
