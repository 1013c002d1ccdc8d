package SylaVik;

/** ACOS(float_expression): the angle in radians whose cosine is the value; NULL outside -1..1. */
public class ArcCosineFunction extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return math(args, 1, 1, d -> Math.acos(d[0]));
  }
}
