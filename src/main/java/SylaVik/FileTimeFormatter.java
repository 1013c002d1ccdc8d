/*
 * Formatter that parses a file time from the attribute value and renders it as a date string in an
 * optional output format.
 */
package SylaVik;

public class FileTimeFormatter
  extends FormatterBase
  implements Described
{

	/**
	 * Describes the fromfiletime formatter and the format specifiers it accepts.
	 */
	public String getFormatDescriptor()
	{

		return
		  "<rsb:info title='[rss:attr | fromfiletime([outputformat])]' desc='Converts a valid file time to a valid datetime value formatted as specified by the parameter if one was provided.'>"+

		  "<ns prefix='Date'           name=http://www.vendor.example/formatters/date />"+

		  "<input name='outputformat' desc='The output format specifier. Valid specifiers include d (short date pattern), D (long date pattern), f (long date/short time pattern), F (long date/time pattern), g (general short date/time pattern), G (general short date/long time pattern), r or R (RFC1123 pattern), s (sortable date/time pattern), t (short time pattern), T (long time pattern), file (windows file time), 'MM/dd/yy', etc.' />" +

		  "<output desc='The filetime converted to a valid datetime string.'/>"+

		  "</rsb:info>";
	}



	@Override
	public String format(String input, String[] arg)
	  throws ConnectorException
	{

		try
		{
			// The first argument is the format specifier. A null or empty argument array passes
			// null instead.
			return StringUtil.parseFileTime(input, DateTimeValue.now()).
			  format(arg == null || arg.length <= 0 ? null : arg[0]);
		}
		catch (Exception ex)
		{
			// Any failure, including a bad input value, is rethrown as a ConnectorException tagged
			// with this class name.
			throw new ConnectorException(StringUtil.getClassName(this), StringUtil.getMessage(ex));
		}
	}



}
