/*
 * rsb:enum reads its attr and separator expressions once, when the tag is parsed, and evaluates
 * them on every run. evaluate resolves "item.attr" to an item and an attribute and takes the
 * attribute's values, splitting a single value on the separator when one is given. It then runs
 * the child tags once per value, each time inside a new scope that holds _index, _value and _attr,
 * and pops the scopes back afterwards.
 */
package SylaVik;

import java.util.Vector;

/**
 * rsb:enum runs the tags within once per value of an attribute (attr="item.attr"; with separator=
 * the one value split), with _index (from 1), _value and _attr in the current item.
 */
public class EnumTag implements Includable {
	private final TagAttributes node;
	private AttributeExpression attr, separator;

	public EnumTag(TagAttributes node) throws ParseException {
		this.node = node;
		for (int i = 0; i < node.attributes.size(); i++) {
			Attribute a = (Attribute) node.attributes.get(i);
			if (a.getName().equalsIgnoreCase("attr")) attr = new AttributeExpression(a.getValue(), node);
			else if (a.getName().equalsIgnoreCase("separator")) separator = new AttributeExpression(a.getValue(), node);
		}
		// Only attr is required; without separator every stored value of the attribute is
		// enumerated as it is.
		if (attr == null) throw new ParseException("rsb:enum", "The attribute 'attr' must be specified for rsb:enum.", node);
	}

	public void evaluate(ExecutionContext context) throws ConnectorException {
		String name = attr.evaluate(context);
		Object[] target = context.resolve(name, false);
		Item item = (Item) target[0];
		// A missing item leaves values null, so the loop below runs zero times and no error is
		// raised.
		Vector values = item == null ? null : item.lookupValues(((String) target[1]).toLowerCase(), true);
		// Splitting applies only to exactly one stored value; a multi-valued attribute is
		// enumerated value by value even when a separator is set.
		if (values != null && separator != null && values.size() == 1) {
			values = new Vector();
			// Pattern.quote makes the separator literal, so "|" or "." are not regex operators;
			// split drops trailing empty parts, so "a,b," gives two passes.
			for (String v : context.valueOf(item, (String) target[1]).split(java.util.regex.Pattern.quote(separator.evaluate(context))))
				values.add(v);
		}
		for (int i = 0; values != null && i < values.size(); i++) {
			Item scope = new Item("_");
			scope.putValue("_index", Integer.toString(i + 1));
			scope.putValue("_value", (String) values.get(i));
			scope.putValue("_attr", (String) target[1]);
			// The depth taken before beginScope lets restoreScope also pop any scopes the children
			// left open.
			int depth = context.getScopeDepth();
			context.beginScope(scope);
			ScriptTag.runChildren(context, node, i, values.size() - 1);
			context.restoreScope(depth);
		}
	}
}
