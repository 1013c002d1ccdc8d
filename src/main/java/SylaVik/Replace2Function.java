package SylaVik;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** REPLACE(string_expression, string_pattern, string_replacement): every match of the pattern, ignoring case, replaced. */
public class Replace2Function extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return text(args, 3, 3, a -> a[1].isEmpty() ? a[0]
        : Pattern.compile(Pattern.quote(a[1]), Pattern.CASE_INSENSITIVE).matcher(a[0]).replaceAll(Matcher.quoteReplacement(a[2])));
  }
}
