package SylaVik;

/** DEGREES(numeric_expression): the angle in degrees for an angle in radians. */
public class DegreesFunction extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return math(args, 1, 1, d -> Math.toDegrees(d[0]));
  }
}
