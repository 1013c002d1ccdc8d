package SylaVik;

import java.util.Vector;

/**
 * rsb:map copies attributes from one item to another by the pairs of map="to = from, ..."; a '*'
 * in both names stands for the same text ("* = sf:*" drops the prefix).
 */
class MapTag implements Includable {
	private final TagAttributes node;
	private AttributeExpression from, to, map;

	MapTag(TagAttributes node) throws ParseException {
		this.node = node;
		for (int i = 0; i < node.attributes.size(); i++) {
			Attribute a = (Attribute) node.attributes.get(i);
			AttributeExpression e = new AttributeExpression(a.getValue(), node);
			if (a.getName().equalsIgnoreCase("from")) from = e;
			else if (a.getName().equalsIgnoreCase("to")) to = e;
			else if (a.getName().equalsIgnoreCase("map")) map = e;
		}
		// All three attributes are required, whatever their order.
		if (from == null || to == null || map == null)
			throw new ParseException("rsb:map", "The attributes 'from', 'to' and 'map' must be specified for rsb:map.", node);
	}

	public void evaluate(ExecutionContext context) throws ConnectorException {
		Item source = context.getItem(from.evaluate(context));
		// each row is mapped into a new item: the values of the row before it do not stay
		String targetName = to.evaluate(context);
		Item target = new Item(targetName);
		context.setItem(targetName, target);
		// The target is registered even without a source, so the "to" name then holds an empty
		// item.
		if (source == null) return;
		for (String pair : map.evaluate(context).split(",")) {
			int eq = pair.indexOf('=');
			if (eq < 0) continue;
			// Names are trimmed and lower-cased, and a pair without '=' is ignored.
			String toName = pair.substring(0, eq).trim().toLowerCase(), fromName = pair.substring(eq + 1).trim().toLowerCase();
			int star = fromName.indexOf('*');
			Vector names = star < 0 ? null : source.listAttributeNames(fromName, false);
			if (names == null) {
				Vector values = source.lookupValues(fromName, false);
				// The values are copied into a new Vector, so the target never shares the source's
				// vector.
				if (values != null) target.putValues(toName, new Vector(values));
				continue;
			}
			for (int i = 0; i < names.size(); i++) {
				String name = (String) names.get(i);
				// The star's text is cut out of each matching name. For "sf:*" and "sf:name", star
				// is 3 and the end is 7 - 0, so part is "name". For "a*_x" and "abc_x", the result
				// is "bc".
				String part = name.substring(star, name.length() - (fromName.length() - star - 1));
				target.putValues(toName.replace("*", part), new Vector(source.lookupValues(name, false)));
			}
		}
	}
}
