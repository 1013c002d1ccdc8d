/*
 * Formatter that inserts a string into the attribute value at a given position.
 */
package SylaVik;

public class InsertFormatter
  extends FormatterBase
  implements Described
{

	public String getFormatDescriptor()
	{

		return "<rsb:info title='[rss:attr | insert(index, string)]' desc='Inserts the specified string at the specified index.'>"+

		       "<ns prefix=String         name=http://www.vendor.example/formatters/string />"+

		       "<input name='index' desc='The index of the position in the original value where the new string should be inserted.' required='true' />" +
		       "<input name='string' desc='The string to insert into the original value.' required='true' />" +

		       "<output desc='The updated string.'/>"+

		       "</rsb:info>";
	}



	@Override
	public String format(String input, String[] arg)
	  throws ConnectorException
	{

		// make sure that there are enough arguments
		if (arg.length < 2)
			throw new ConnectorException(StringUtil.getClassName(this), "Not enough arguments.");

		// The index is clamped into the range 0 to input.length(). For "hello": ("2", "--") gives
		// "he--llo", ("10", "!") gives "hello!", and ("-3", "X") gives "Xhello".
		int index   = StringUtil.toInt(arg[0], 0);
		     index   = Math.max(index, 0);
		     index   = Math.min(index, input.length());

		String key = arg[1];

		return input.substring(0, index) +
		       key +
		       input.substring(index);
	}



}
