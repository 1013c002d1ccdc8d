package SylaVik;

/**
 * Base of rsb:equals and rsb:notnull: the attribute (of the item) must be set, or equal the value;
 * if not, the script fails with the action named in the error.
 */
abstract class ValidatorBase implements Includable {
	protected TagAttributes tag;
	protected TagAttributes tagAttributes;
	protected TagAttributes child;
	protected AttributeExpression attrExpression;
	protected AttributeExpression itemExpression;
	protected AttributeExpression valueExpression;
	protected String action;
	protected String comparison;
	protected String validatorName;
	protected String defaultValue;

	public void evaluate(ExecutionContext context) throws ConnectorException {
		TagAttributes node = tag != null ? tag : tagAttributes;
		context.setPosition(node.position);
		Item item = itemExpression == null ? context.getCurrentItem() : context.getItem(itemExpression.evaluate(context));
		String name = attrExpression == null ? null : attrExpression.evaluate(context);
		String value = item == null || name == null ? null : context.valueOf(item, name);
		String kind = comparison != null ? comparison : validatorName;
		boolean ok = kind.equals("notnull") ? (name == null ? item != null : !StringUtil.isEmpty(value))
				: kind.equals("equalsignorecase") ? valueExpression.evaluate(context).equalsIgnoreCase(value)
				: valueExpression.evaluate(context).equals(value);
		if (ok) return;
		throw new RsbException("rsb:" + (kind.startsWith("equals") ? "equals" : kind),
				"Validation of '" + name + "' failed" + (action == null ? "." : ": " + action));
	}
}
