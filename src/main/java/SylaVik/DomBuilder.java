package SylaVik;

/** Checks that a parser's DOM holds the node an expression names and selects it. */
public class DomBuilder {
	public void build(XmlParser parser, String expression) throws ExceptionUtils {
		parser.requirePath(expression);
	}
}
