/*
 * Evaluates the year of its date argument and returns the year number as a string.
 */
package SylaVik;

/** YEAR(date): the year. */
public class Year2Function extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return text(args, 1, 1, a -> "" + date(a[0]).getYear());
  }
}
