package SylaVik;

/** REPLICATE(string_expression, integer_expression): the string repeated; NULL for a negative count. */
public class ReplicateFunction extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return text(args, 2, 2, a -> integer(a[1]) < 0 ? null : a[0].repeat(integer(a[1])));
  }
}
