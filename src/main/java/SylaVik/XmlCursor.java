package SylaVik;

/** {@link XmlParser2} as the DOM cursor the bulk operations load an answer into. */
public class XmlCursor extends XmlParser2 {
	public void load(String xml) throws ExceptionUtils {
		parse(xml);
	}
}
