package SylaVik;

/** ATN2(y, x): the angle in radians between the positive x-axis and the point (x, y). */
public class Atn2Function extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return math(args, 2, 2, d -> Math.atan2(d[0], d[1]));
  }
}
