package SylaVik;

/** REVERSE(string_expression): the characters in reverse order. */
public class ReverseFunction extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return text(args, 1, 1, a -> new StringBuilder(a[0]).reverse().toString());
  }
}
