/*
 * Evaluates SQRT by passing the square root of the first number to the shared math helper.
 */
package SylaVik;

/** SQRT(float_expression): the square root. */
public class Sqrt2Function extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return math(args, 1, 1, d -> Math.sqrt(d[0]));
  }
}
