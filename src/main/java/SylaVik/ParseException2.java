package SylaVik;

/** An error in a script, with the tag and the line it is at. */
public class ParseException2 extends RsbException {
	public ParseException2(String tag, String message, TagAttributes node) {
		super(tag, message + (node == null ? "" : " (line " + node.line + ")"));
	}
}
