/*
 * Strips only leading space characters, keeping tabs and trailing spaces; e.g. "  a " gives "a ".
 */
package SylaVik;

/** LTRIM(character_expression): without leading spaces. */
public class LTrimFunction extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return text(args, 1, 1, a -> a[0].replaceAll("^ +", ""));
  }
}
