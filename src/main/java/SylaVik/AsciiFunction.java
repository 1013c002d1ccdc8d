package SylaVik;

/** ASCII(character_expression): the code of the leftmost character. */
public class AsciiFunction extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return text(args, 1, 1, a -> a[0].isEmpty() ? null : "" + (int) a[0].charAt(0));
  }
}
