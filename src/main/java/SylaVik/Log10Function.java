/*
 * Takes exactly one numeric argument and gives its base-10 logarithm; e.g. 1000 gives 3.
 */
package SylaVik;

/** LOG10(float_expression): the base-10 logarithm. */
public class Log10Function extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return math(args, 1, 1, d -> Math.log10(d[0]));
  }
}
