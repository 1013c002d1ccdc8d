package SylaVik;

/** CEILING(numeric_expression): the smallest integer greater than or equal to the value. */
public class Ceiling2Function extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return math(args, 1, 1, d -> Math.ceil(d[0]));
  }
}
