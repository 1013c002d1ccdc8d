package SylaVik;

/** Checks of a tag's place in the script. */
public class TagChecks {
	public static void requireParent(TagAttributes parent) throws ParseException {
		// A null parent means the tag sits at the top level of the script.
		if (parent == null) throw new ParseException("rsb:script", "The tag must be within another tag.", null);
	}
}
