/*
 * A formatter that keeps only the ASCII letters a–z and A–Z from its input, dropping digits,
 * spaces, punctuation and accented letters; params are ignored.
 */
package SylaVik;

public class LettersOnlyFormatter
  extends FormatterBase
  implements ValueFormatter
{
  public String getHelp()
  {
    return "<rsb:info title='[rss:attr | " + ScriptUtils.nameOf(this) + "()]' desc='Returns only the letters in a string.'>" + "<ns prefix=String         name=http://www.belvomex.com/formatters/string />" + "<output desc='A string of letters.'/>" + "</rsb:info>";
  }
  
  @Override
  public String apply(String value, String[] params)
    throws ConnectorException
  {
    String letters = "";
    char[] chars = value.toCharArray();
    // For example, 'Ab-1c é' yields 'Abc'.
    for (int i = 0; i < chars.length; i++)
    {
      char c = chars[i];
      if (((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z'))) {
        letters = letters + c;
      }
    }
    return letters;
  }
}
