/*
 * Evaluates SIGN by handing math() the arguments, the counts 1 and 1, and Math.signum.
 */
package SylaVik;

/** SIGN(numeric_expression): -1, 0 or 1. */
public class SignFunction extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return math(args, 1, 1, d -> Math.signum(d[0]));
  }
}
