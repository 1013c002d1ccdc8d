package SylaVik;

/** {@link XmlParser2}'s DOM cursor under the name other operations use; load parses a document. */
public class XmlCursor extends XmlParser2 {
	public void load(String xml) throws ExceptionUtils {
		// Errors in the document come as ExceptionUtils from parse.
		parse(xml);
	}
}
