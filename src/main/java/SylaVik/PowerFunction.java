package SylaVik;

/** POWER(float_expression, y): the value raised to the power y. */
public class PowerFunction extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return math(args, 2, 2, d -> Math.pow(d[0], d[1]));
  }
}
