/*
 * Computes every part of the date up front and returns the one the part code indexes.
 */
package SylaVik;

import java.time.LocalDateTime;
import java.time.ZoneId;

/** DATEPART(datepart, date): the datepart of the date as a number (week and weekday count from Sunday). */
public class DatePartFunction extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return text(args, 2, 2, a -> {
      int p = part(a[0]);
      LocalDateTime d = date(a[1]);
      // Week is (day of year + January 1's weekday with Sunday as 0 − 1) / 7 + 1; weekday runs
      // from Sunday 1 to Saturday 7; the last part is the default zone's offset in minutes.
      int[] parts = {d.getYear(), (d.getMonthValue() + 2) / 3, d.getMonthValue(), d.getDayOfYear(), d.getDayOfMonth(),
          (d.getDayOfYear() + d.withDayOfYear(1).getDayOfWeek().getValue() % 7 - 1) / 7 + 1, d.getDayOfWeek().getValue() % 7 + 1,
          d.getHour(), d.getMinute(), d.getSecond(), d.getNano() / 1000000, d.getNano() / 1000, d.getNano(),
          ZoneId.systemDefault().getRules().getOffset(d).getTotalSeconds() / 60};
      return "" + parts[p];
    });
  }
}
