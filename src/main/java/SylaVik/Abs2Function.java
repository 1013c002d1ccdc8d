/*
 * Computes the absolute value of exactly one numeric argument; BaseFunction.math gives NULL when
 * it is NULL.
 */
package SylaVik;

/** ABS(numeric_expression): the absolute value. */
public class Abs2Function extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return math(args, 1, 1, d -> Math.abs(d[0]));
  }
}
