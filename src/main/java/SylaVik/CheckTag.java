/*
 * At construction it scans the node's attributes for attr and value, turning each into an
 * AttributeExpression, and fails the parse without attr. At run time it resolves attr to an item
 * and an attribute name, takes that attribute's first value, and decides a condition once. It then
 * walks the children in order, running else children only when the condition fails and the
 * handlers of the other children only when it holds.
 */
package SylaVik;

/** rsb:check runs the tags within if the attribute has a value (equal to value= if given), else its rsb:else. */
class CheckTag implements Includable {
	private final TagAttributes node;
	private AttributeExpression attr, value;

	CheckTag(TagAttributes node) throws ParseException {
		this.node = node;
		for (int i = 0; i < node.attributes.size(); i++) {
			Attribute a = (Attribute) node.attributes.get(i);
			if (a.getName().equalsIgnoreCase("attr")) attr = new AttributeExpression(a.getValue(), node);
			else if (a.getName().equalsIgnoreCase("value")) value = new AttributeExpression(a.getValue(), node);
		}
		if (attr == null) throw new ParseException("rsb:check", "The attribute 'attr' must be specified for rsb:check.", node);
	}

	public void evaluate(ExecutionContext context) throws ConnectorException {
		// resolve gives a pair: the item at index 0 and the attribute name at index 1, which is
		// lowercased before lookup.
		Object[] target = context.resolve(attr.evaluate(context), false);
		Item item = (Item) target[0];
		java.util.Vector values = item == null ? null : item.lookupValues(((String) target[1]).toLowerCase(), true);
		String v = values == null || values.isEmpty() ? null : (String) values.get(0);
		// With no value present, v is null, so without value= the condition fails, and with value=
		// equals(null) is false, so the else children run.
		boolean ok = value == null ? !StringUtil.isEmpty(v) : value.evaluate(context).equals(v);
		for (int i = 0; i < node.getChildCount(); i++) {
			TagAttributes child = node.getChild(i);
			boolean isElse = child.getName().equalsIgnoreCase("else");
			if (isElse && !ok) ScriptTag.runChildren(context, child, -1, -1);
			else if (!isElse && ok && child.handler != null) child.handler.evaluate(context);
		}
	}
}
