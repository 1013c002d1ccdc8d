package SylaVik;

/** FLOOR(numeric_expression): the largest integer less than or equal to the value. */
public class Floor2Function extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return math(args, 1, 1, d -> Math.floor(d[0]));
  }
}
