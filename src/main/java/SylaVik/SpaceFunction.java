package SylaVik;

/** SPACE(integer_expression): that many spaces; NULL for a negative count. */
public class SpaceFunction extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return text(args, 1, 1, a -> integer(a[0]) < 0 ? null : " ".repeat(integer(a[0])));
  }
}
