package SylaVik;

/** ATAN(float_expression): the angle in radians whose tangent is the value. */
public class ArcTangentFunction extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return math(args, 1, 1, d -> Math.atan(d[0]));
  }
}
