/*
 * Builds rsb:set and rsb:unset from the attributes item, attr and value, each kept as an
 * AttributeExpression, and rejects any other attribute. evaluate removes a whole item when unset
 * has no attr. Otherwise it finds the target as an item and attribute name, either from item plus
 * attr or by resolving attr alone, then clears or assigns that attribute.
 */
package SylaVik;

/**
 * rsb:set gives an attribute ("item.attr", or attr= with item=) the value; rsb:unset removes the
 * attribute, or the whole item.
 */
class SetTag implements Includable {
	private final TagAttributes node;
	private final boolean unset;
	private AttributeExpression item, attr, value;

	SetTag(TagAttributes node) throws ParseException {
		this.node = node;
		unset = node.getName().equalsIgnoreCase("unset");
		for (int i = 0; i < node.attributes.size(); i++) {
			Attribute a = (Attribute) node.attributes.get(i);
			AttributeExpression e = new AttributeExpression(a.getValue(), node);
			if (a.getName().equalsIgnoreCase("item")) item = e;
			else if (a.getName().equalsIgnoreCase("attr")) attr = e;
			else if (a.getName().equalsIgnoreCase("value")) value = e;
			else throw new ParseException(node.getQualifiedName(), "Unknown attribute " + a.getName() + ".", node);
		}
		// attr may be left out only for unset with item.
		if (attr == null && (!unset || item == null))
			throw new ParseException(node.getQualifiedName(), "The attribute 'attr' must be specified.", node);
	}

	public void evaluate(ExecutionContext context) throws ConnectorException {
		if (unset && attr == null) {
			context.removeItem(item.evaluate(context));
			return;
		}
		String name = attr.evaluate(context);
		// target[0] is the Item and target[1] is the attribute name.
		Object[] target = item != null ? new Object[] { context.getOrCreateItem(item.evaluate(context)), name } : context.resolve(name, true);
		Item it = (Item) target[0];
		// A set without value assigns the empty string.
		if (unset) {
			if (it != null) it.clearAttribute((String) target[1]);
		} else it.assignAttribute((String) target[1], value == null ? "" : value.evaluate(context));
	}
}
