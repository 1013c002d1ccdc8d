package SylaVik;

/** QUOTENAME(character_string [, quote_character]): the string delimited by [] (or the quote given), closing quotes doubled; NULL when it is longer than 128 or the quote is unknown. */
public class QuoteNameFunction extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return text(args, 1, 2, a -> {
      String q = a.length > 1 ? a[1] : "[";
      int i = q.length() == 1 ? "[]\"'()<>{}`".indexOf(q) : -1;
      if (i < 0 || a[0].length() > 128) return null;
      String close = "]]\"'))>>}}`".substring(i, i + 1), open = "[[\"'((<<{{`".substring(i, i + 1);
      return open + a[0].replace(close, close + close) + close;
    });
  }
}
