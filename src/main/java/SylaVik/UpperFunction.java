/*
 * Evaluates UPPER with the text helper, upper-casing its single argument under the default locale.
 */
package SylaVik;

/** UPPER(character_expression): in upper case. */
public class UpperFunction extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return text(args, 1, 1, a -> a[0].toUpperCase());
  }
}
