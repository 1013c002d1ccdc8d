package SylaVik;

/** UNICODE(ncharacter_expression): the code point of the first character. */
public class UnicodeFunction extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return text(args, 1, 1, a -> a[0].isEmpty() ? null : "" + a[0].codePointAt(0));
  }
}
