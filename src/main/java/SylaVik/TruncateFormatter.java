/*
 * A formatter that cuts a value to at most the number of characters given by its first parameter.
 */
package SylaVik;

public class TruncateFormatter
  extends FormatterBase
  implements ValueFormatter
{
  public String getHelp()
  {
    return "<rsb:info title='[rss:attr | truncate(count)]' desc='Truncates the attribute value to the number of characters specified by the parameter.'><ns prefix=String         name=http://www.belvomex.com/formatters/string /><input name='count' desc='The number of characters in the resulting string.' required='true' /><output desc='The truncated string.'/></rsb:info>";
  }
  
  @Override
  public String apply(String value, String[] params)
    throws ConnectorException
  {
    if (params.length < 1) {
      throw new ConnectorException(ScriptUtils.nameOf(this), "You must set one parameter.");
    }
    // A negative count leaves the value unchanged. A count of 3 turns 'abcdef' into 'abc', and a
    // value of at most count characters is returned as is.
    int count = ScriptUtils.parseInt(params[0], 1);
    if (count >= 0) {
      if (value.length() > count) {
        value = value.substring(0, count);
      }
    }
    return value;
  }
}
