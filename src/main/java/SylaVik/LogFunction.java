package SylaVik;

/** LOG(float_expression [, base]): the natural logarithm, or the logarithm to the base. */
public class LogFunction extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return math(args, 1, 2, d -> Math.log(d[0]) / (d.length > 1 ? Math.log(d[1]) : 1));
  }
}
