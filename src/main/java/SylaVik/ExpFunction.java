package SylaVik;

/** EXP(float_expression): e raised to the value. */
public class ExpFunction extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return math(args, 1, 1, d -> Math.exp(d[0]));
  }
}
