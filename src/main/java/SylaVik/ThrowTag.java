/*
 * Builds an rsb:throw from its parsed tag attributes and, when run, raises an RsbException
 * carrying the evaluated code and description.
 */
package SylaVik;

/** rsb:throw fails the script with the code and description. */
class ThrowTag implements Includable {
	private AttributeExpression code, desc;

	ThrowTag(TagAttributes node) throws ParseException {
		for (int i = 0; i < node.attributes.size(); i++) {
			Attribute a = (Attribute) node.attributes.get(i);
			if (a.getName().equalsIgnoreCase("code")) code = new AttributeExpression(a.getValue(), node);
			else if (a.getName().equalsIgnoreCase("desc") || a.getName().equalsIgnoreCase("description"))
				desc = new AttributeExpression(a.getValue(), node);
		}
	}

	public void evaluate(ExecutionContext context) throws ConnectorException {
		// A missing code or description becomes an empty string; both expressions are evaluated
		// only at run time.
		throw new RsbException(code == null ? "" : code.evaluate(context), desc == null ? "" : desc.evaluate(context));
	}
}
