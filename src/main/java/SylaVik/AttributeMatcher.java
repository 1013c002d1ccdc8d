package SylaVik;

import java.util.regex.Matcher;

/** Finds the successive matches of an {@link AttributePattern}. */
public class AttributeMatcher {
	private final Matcher matcher;

	AttributeMatcher(Matcher matcher) {
		this.matcher = matcher;
	}

	public boolean find() {
		return matcher.find();
	}

	public boolean findNext() {
		return matcher.find();
	}

	public String group(int index) {
		return matcher.group(index);
	}
}
