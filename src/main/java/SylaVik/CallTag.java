package SylaVik;

/**
 * rsb:call runs an operation (op=) on an item (input= or in=, else the current one) and runs the
 * tags within once per row, the row being the current item (also named by output= or out=).
 * rsb:push pushes the rows of its operation, or without op= the item (item=, else the current one).
 */
public class CallTag implements Includable {
	private final TagAttributes node;
	private final boolean push;
	private AttributeExpression op, input, output, item;

	public CallTag(TagAttributes node, boolean push) throws ParseException {
		this.node = node;
		this.push = push;
		for (int i = 0; i < node.attributes.size(); i++) {
			Attribute a = (Attribute) node.attributes.get(i);
			String n = a.getName().toLowerCase();
			AttributeExpression e = new AttributeExpression(a.getValue(), node);
			if (n.equals("op")) op = e;
			else if (n.equals("input") || n.equals("in")) input = e;
			else if (n.equals("output") || n.equals("out")) output = e;
			else if (n.equals("item")) item = e;
		}
		if (!push && op == null) throw new ParseException("rsb:call", "The attribute 'op' must be specified for rsb:call.", node);
	}

	public void evaluate(ExecutionContext context) throws ConnectorException {
		if (op == null) {
			Item it = item == null ? context.getCurrentItem() : context.getItem(item.evaluate(context));
			if (it != null) context.pushResult(it);
			return;
		}
		Item in = input == null ? context.getCurrentItem() : context.getItem(input.evaluate(context));
		java.util.Vector<Item> rows = context.callOperation(op.evaluate(context), in);
		for (int i = 0; i < rows.size(); i++) {
			Item row = rows.get(i);
			if (push) {
				context.pushResult(row);
				continue;
			}
			int depth = context.getScopeDepth();
			if (output != null) context.setItem(output.evaluate(context), row);
			context.beginScope(row);
			ScriptTag.runChildren(context, node, i, rows.size() - 1);
			context.restoreScope(depth);
		}
	}
}
