package SylaVik;

/** Moves a parser's DOM cursor to the node an expression names. */
public class UpdateVisitor {
	public void apply(XmlParser parser, String expression) throws ExceptionUtils {
		// Moving the cursor, and any failure, are left to requirePath.
		parser.requirePath(expression);
	}
}
