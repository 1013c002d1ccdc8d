package SylaVik;

/** RIGHT(character_expression, integer_expression): the given number of characters from the right. */
public class RightFunction extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return text(args, 2, 2, a -> {
      int n = integer(a[1]);
      if (n < 0) throw error("The count value requires a positive number.");
      return a[0].substring(Math.max(a[0].length() - n, 0));
    });
  }
}
