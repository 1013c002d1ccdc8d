/*
 * Formatter that returns the attribute value converted to lowercase.
 */
package SylaVik;

public class ToLowerFormatter
  extends FormatterBase
  implements Described
{

	public String getFormatDescriptor()
	{

		return

		  "<rsb:info title='[rss:attr | tolower()]' desc='Returns the string represented by the attribute value with all characters converted to lowercase.'>"+

		  "<ns prefix=String         name=http://www.vendor.example/formatters/string />"+

		  "<output desc='A lowercase version of the attribute value.'/>"+

		  "</rsb:info>";
	}



	@Override
	public String format(String input, String[] arg)
	  throws ConnectorException
	{

		// String.toLowerCase() with no argument uses the JVM's default locale, so results can vary
		// by locale; for example, under a Turkish locale "I" becomes a dotless i.
		return input.toLowerCase();
	}



}
