/*
 * Parses separator-delimited name=value lists, split on semicolons by default, into a Vector of
 * pairs. It then merges continuation pairs named base*0*, base*1*, ... into one pair and
 * percent-decodes that value in the charset the value names. The static lookups match names
 * regardless of case.
 */
package SylaVik;

import java.util.Vector;

class NameValuePair
{
  private static final int STATE_NAME = 0;
  private static final int STATE_VALUE = 1;
  private String name = "";
  private String value = "";
  
  /**
   * Narrows [start, end) past surrounding whitespace and then past one leading and one trailing
   * double quote, e.g. '  "abc" ' gives abc.
   */
  private static String trimSlice(char[] chars, int start, int end, boolean trimWhitespace, boolean stripQuotes)
  {
    if (trimWhitespace)
    {
      while ((start < chars.length) && (Character.isWhitespace(chars[start]))) {
        start++;
      }
      while ((end > start) && (Character.isWhitespace(chars[(end - 1)]))) {
        end--;
      }
    }
    if (stripQuotes)
    {
      if ((start < end) && (chars[start] == '"')) {
        start++;
      }
      if ((start < end) && (chars[(end - 1)] == '"')) {
        end--;
      }
    }
    return new String(chars, start, end - start);
  }
  
  public static Vector parse(String text)
    throws ExceptionUtils
  {
    return parse(text, ';');
  }
  
  /**
   * Scans in two states. In the name state, text up to '=' becomes the name. In the value state, a
   * double quote toggles quoting, so a separator inside quotes, as in a="x;y";b=2, stays part of
   * the value. A value with no trailing separator is flushed after the loop, and a trailing name
   * with no '=' is dropped.
   */
  public static Vector parse(String text, char separator)
    throws ExceptionUtils
  {
    Vector pairs = new Vector();
    
    int state = STATE_NAME;
    String pairName = "";
    String pairValue = "";
    int inQuotes = 0;
    char[] chars = new char[0];
    if ((text != null) && (text.length() > 0)) {
      chars = text.toCharArray();
    }
    int start = 0;
    int pos;
    for (pos = 0; pos < chars.length; pos++)
    {
      char ch = chars[pos];
      switch (state)
      {
      case STATE_NAME: 
        if (ch == '=')
        {
          pairName = trimSlice(chars, start, pos, true, false);
          start = pos + 1;
          state = STATE_VALUE;
        }
        break;
      case STATE_VALUE: 
        if (ch == '"')
        {
          inQuotes = inQuotes == 0 ? 1 : 0;
        }
        else if ((ch == separator) && (inQuotes == 0))
        {
          pairValue = trimSlice(chars, start, pos, true, true);
          pairs.addElement(new NameValuePair(pairName, pairValue));
          start = pos + 1;
          state = STATE_NAME;
        }
        break;
      }
    }
    if (state == STATE_VALUE)
    {
      pairValue = trimSlice(chars, start, pos, true, true);
      pairs.addElement(new NameValuePair(pairName, pairValue));
    }
    // joins continuation parts (name*0*, name*1*, ...) and decodes the charset'language'value form
    for (int index = 0; index < pairs.size(); index++)
    {
      NameValuePair pair = (NameValuePair)pairs.elementAt(index);
      // Only a pair whose name ends in *0* starts a merge. The later parts are found by
      // case-insensitive name, so base*1*, base*2*, ... are appended in numeric order wherever
      // they sit in the list.
      if (pair.getName().endsWith("*0*"))
      {
        String fullName = pair.getName();
        String baseName = fullName.substring(0, fullName.length() - 3);
        String joined = pair.getValue();
        int part = 1;
        for (int other = 0; other < pairs.size(); other++)
        {
          NameValuePair next = (NameValuePair)pairs.elementAt(other);
          if (next.nameEquals(baseName + "*" + part + "*"))
          {
            joined = joined + next.getValue();
            // Removing a part shifts later entries left, so other steps back to revisit the same
            // slot, and index steps back when the removed part sat before the current pair.
            pairs.remove(other);
            if (other < index) {
              index--;
            }
            other--;
            part++;
          }
        }
        // The joined text must have the form charset'language'encoded; the language between the
        // quotes is read but not used.
        int firstQuote = joined.indexOf('\'', 0);
        int secondQuote = joined.indexOf('\'', firstQuote + 1);
        String charset = joined.substring(0, firstQuote);
        joined.substring(firstQuote + 1, secondQuote);
        byte[] bytes = TextUtils.toBytes(joined.substring(secondQuote + 1));
        ByteStringBuilder decoded = new ByteStringBuilder();
        decoded.setCharset(charset);
        int i = 0;
        // Each %XX becomes one byte and its two hex digits are skipped, while other bytes pass
        // through unchanged, e.g. a%20b gives the bytes a, space and b.
        while (i < bytes.length)
        {
          byte b = bytes[(i++)];
          if (b == '%')
          {
            b = HexUtils.decodeByte(bytes, i);
            i += 2;
          }
          decoded.append((int) b);
        }
        pair.setName(baseName);
        pair.setValue(decoded.build());
      }
    }
    return pairs;
  }
  
  public static boolean containsName(Vector pairs, String name)
  {
    for (int i = 0; i < pairs.size(); i++)
    {
      NameValuePair pair = (NameValuePair)pairs.elementAt(i);
      if (pair.nameEquals(name)) {
        return true;
      }
    }
    return false;
  }
  
  public static String findValue(Vector pairs, String name)
  {
    for (int i = 0; i < pairs.size(); i++)
    {
      NameValuePair pair = (NameValuePair)pairs.elementAt(i);
      if (pair.nameEquals(name)) {
        return pair.getValue();
      }
    }
    // Returns an empty string rather than null when no pair matches.
    return "";
  }
  
  public NameValuePair(String name, String value)
  {
    this.name = name;
    this.value = value;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public void setValue(String value)
  {
    this.value = value;
  }
  
  public String getValue()
  {
    return this.value;
  }
  
  public boolean nameEquals(String other)
  {
    return other.equalsIgnoreCase(this.name);
  }
  
  @Override
  public String toString()
  {
    return this.name + "=\"" + this.value + "\"";
  }
}
