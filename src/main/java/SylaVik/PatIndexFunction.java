/*
 * Converts the LIKE pattern to a case-insensitive regex, then returns one plus the first text
 * offset whose remainder fully matches it.
 */
package SylaVik;

import java.util.regex.Pattern;

/** PATINDEX('%pattern%', expression): the 1-based start of the first match of the LIKE pattern (%, _, [set]), ignoring case, or 0. */
public class PatIndexFunction extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return text(args, 2, 2, a -> {
      boolean anywhere = a[0].startsWith("%");
      String p = anywhere ? a[0].substring(1) : a[0];
      StringBuilder re = new StringBuilder();
      for (int i = 0; i < p.length(); i++) {
        char c = p.charAt(i);
        // A [ with a later ] becomes a regex class with backslashes doubled; otherwise the
        // character is quoted.
        int close = c == '[' ? p.indexOf(']', i + 1) : -1;
        if (close > 0) {
          re.append('[').append(p.substring(i + 1, close).replace("\\", "\\\\")).append(']');
          i = close;
        } else re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote("" + c));
      }
      Pattern pattern = Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
      // Only a leading % allows offsets past 0; e.g. '%b%' on 'abc' fails at 0, matches 'bc' at 1,
      // returns 2.
      for (int i = 0; i <= (anywhere ? a[1].length() : 0); i++)
        if (pattern.matcher(a[1].substring(i)).matches()) return "" + (i + 1);
      return "0";
    });
  }
}
