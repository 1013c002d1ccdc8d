package SylaVik;

/** COT(float_expression): the cotangent of the angle in radians. */
public class CotFunction extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return math(args, 1, 1, d -> 1 / Math.tan(d[0]));
  }
}
