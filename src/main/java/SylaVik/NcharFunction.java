/*
 * Script function that returns the single character whose code is its one numeric argument;
 * getHelpText returns its markup description.
 */
package SylaVik;

public class NcharFunction extends BaseFunction implements Described
	{
	public String getHelpText()
		{
		return
			"<rsb:info title='NCHAR(integer_expression)' "
			+ "desc='Returns the Unicode character with the specified integer code as defined by the Unicode standard.'>"
			+
			"<ns prefix=SqlString         name=http://www.vendor.example/formatters/string />"
			+
			"<input name='integer_expression' desc='The integer from 0 through 255. ' req=true/>"
			+
			"<output desc='The Unicode character corresponding to the specified integer code.'/>"
			+
			"</rsb:info>";
		}

	@Override
	public String evaluate(String[] atts)
		throws RsbException
		{
		// Any argument count other than one is an error, while a null argument simply yields null.
		if ( atts.length != 1 )
			{
			throw ErrorFactory
				.createError(
					StringUtil.nameOf(this),
					"You must set one parameter.");
			}
		if ( atts[0] == null )
			return null;
		else
			{
			// Unparseable text leaves -1 here. So bad input, and any value outside 0 to 65535,
			// yields null rather than an error. For example "65" gives "A" and "70000" gives null.
			int code = - 1;
			try
				{
				code = Integer.parseInt(atts[0]);
				}
			catch ( Exception ignored )
				{
				}
			if ( code < 0 || code > 65535 )
				{
				return null;
				}
			else
				{
				return "" + (char) code;
				}
			}
		}
	}
