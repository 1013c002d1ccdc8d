package SylaVik;

/** CHAR(integer_expression): the character of the code 0 to 255, else NULL. */
public class Char2Function extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return text(args, 1, 1, a -> integer(a[0]) < 0 || integer(a[0]) > 255 ? null : "" + (char) integer(a[0]));
  }
}
