package SylaVik;

/** TAN(float_expression): the tangent of the angle in radians. */
public class TanFunction extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return math(args, 1, 1, d -> Math.tan(d[0]));
  }
}
