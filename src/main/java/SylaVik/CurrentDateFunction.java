/*
 * Today's date from the system clock in the default time zone, written as ISO yyyy-MM-dd text.
 */
package SylaVik;

import java.time.LocalDate;

/** CURRENT_DATE: the current date. */
public class CurrentDateFunction extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return text(args, 0, 0, a -> LocalDate.now().toString());
  }
}
