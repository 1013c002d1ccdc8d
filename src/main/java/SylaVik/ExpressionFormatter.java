/*
 * Runs a chain of formatter steps over one value. The first step's input depends on the mode: in
 * item mode it receives an item from the execution context plus the evaluated value expression; in
 * value mode it receives an optional name and the value. Each later step takes the previous step's
 * text output. With no steps the result is the empty string.
 */
package SylaVik;

import java.util.Vector;

class ExpressionFormatter
{
    int mode;
    AttributeExpression valueExpr, nameExpr;
    Vector steps;
    static final int MODE_ITEM = 0;
    static final int MODE_VALUE = 1;


    ExpressionFormatter ()
    {
	mode = MODE_ITEM;
	steps = new Vector();
    }



    public String format (ExecutionContext context, TagAttributes attributes) throws RsbException
    {
	String value = "";
	for (int i = 0; i < steps.size(); i++)
	{
	    FormatterStep step = (FormatterStep) steps.elementAt (i);

	    // Only the first step reads the item or the named value; every later step just reformats
	    // the running string.
	    if (i == 0)
	    {
		if (mode == MODE_ITEM)
		{
		    Item item = null;
		    // value mode 2 by default, 4 when the value names a feed with a leading '@'
		    int valueMode = 2;
                    boolean isSystem = false;

		    // With no name expression, the current item is used and counts as a system item.
		    if (nameExpr == null)
		    {
			isSystem = true;
                        item = context.getCurrentItem ();

			// A value starting with '@' switches to the "_feeds" item and value mode 4, and the
			// '@' is stripped before the step sees it; "@news" passes "news".
			if (valueExpr != null && valueExpr.evaluate (context).length () > 0 && valueExpr.evaluate (context).charAt (0) == '@')
			{
                            valueMode = 4;
                            item = context.lookupItem ("_feeds");
			}
		    }
		    else
		    {
			// A named item whose name starts with '_' is flagged as a system item.
			if (nameExpr.evaluate (context).startsWith ("_"))
                            isSystem = true;

                        item = context.getItem (nameExpr.evaluate (context));

                        // An unknown item name stops formatting with a parse error that cites the
                        // attributes.
                        if (item == null)
                            throw new ParseException ("rsb:format", "Item " + nameExpr.evaluate (context) + " specified in the formatter, does not exist.", attributes);
		    }

                    if (valueMode == 4)
                        value = step.formatItem (context, item, isSystem, valueExpr.evaluate (context).substring (1), valueMode);
		    else
                        value = step.formatItem (context, item, isSystem, valueExpr.evaluate (context), valueMode);

		}
		else if (mode == MODE_VALUE)
		{
		    String name = null;

                    if (nameExpr != null)
                        name = nameExpr.evaluate (context);

                    value = step.formatNamed (context, name, valueExpr.evaluate (context));
		}
	    }
	    else
	    {
		// A step may return null, which is turned into "" before the next step runs.
		if (value == null)
		    value = "";

		value = step.formatText (context, value);
	    }
	}

        return value;
    }
}
