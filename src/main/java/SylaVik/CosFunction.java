package SylaVik;

/** COS(float_expression): the cosine of the angle in radians. */
public class CosFunction extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return math(args, 1, 1, d -> Math.cos(d[0]));
  }
}
