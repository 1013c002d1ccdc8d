package SylaVik;

/** An error in a script, with the tag and the line it is at. */
public class ParseException extends RsbException {
	public ParseException(String tag, String message, TagAttributes node) {
		super(tag, message + (node == null ? "" : " (line " + node.line + ")"));
	}
}
