/*
 * Evaluates SQUARE by multiplying the first number by itself, through the shared math helper.
 */
package SylaVik;

/** SQUARE(float_expression): the square. */
public class SquareFunction extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return math(args, 1, 1, d -> d[0] * d[0]);
  }
}
