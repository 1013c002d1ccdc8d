/*
 * Removes only trailing space characters; tabs, other whitespace and leading spaces stay.
 */
package SylaVik;

/** RTRIM(character_expression): without trailing spaces. */
public class RTrimFunction extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return text(args, 1, 1, a -> a[0].replaceAll(" +$", ""));
  }
}
