package SylaVik;

/** RADIANS(numeric_expression): the angle in radians for an angle in degrees. */
public class RadiansFunction extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return math(args, 1, 1, d -> Math.toRadians(d[0]));
  }
}
