package SylaVik;

import java.util.Vector;

/**
 * One step of an expression: the first reads the attribute of the item, each later one applies a
 * formatter, with its arguments, to the text so far.
 */
public class FormatterStep {
	protected String name;
	protected Vector args;

	public FormatterStep(String name, Vector args) {
		this.name = name;
		this.args = args;
	}

	/** The value of the attribute in the item (mode 4: the attribute of the feeds item). */
	public String formatItem(ExecutionContext context, Item item, boolean isSystem, String attrName, int mode) throws RsbException {
		String value = context.valueOf(item, attrName);
		return name == null ? value : formatText(context, value);
	}

	public String formatNamed(ExecutionContext context, String itemName, String value) throws RsbException {
		return name == null ? value : formatText(context, value);
	}

	/** The arguments evaluated. */
	protected String[] arguments(ExecutionContext context) throws RsbException {
		String[] values = new String[args.size()];
		for (int i = 0; i < values.length; i++)
			values[i] = ((AttributeExpression) args.get(i)).evaluate(context);
		return values;
	}

	public String formatText(ExecutionContext context, String value) throws RsbException {
		if (name == null) return value;
		throw new RsbException("rsb:formatter", "The formatter '" + name + "' is not available.");
	}
}
