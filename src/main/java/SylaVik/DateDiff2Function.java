/*
 * Counts crossed boundaries, not elapsed time, by comparing unit numbers or truncated values of
 * the two dates; part 13 is refused.
 */
package SylaVik;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

/** DATEDIFF(datepart, startdate, enddate): the number of datepart boundaries crossed from start to end. */
public class DateDiff2Function extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return text(args, 3, 3, a -> {
      int p = part(a[0]);
      LocalDateTime s = date(a[1]), e = date(a[2]);
      switch (p) {
        case 0: return "" + (e.getYear() - s.getYear());
        case 1: return "" + (months(e) / 3 - months(s) / 3);
        case 2: return "" + (months(e) - months(s));
        // Weeks begin on Sunday: adding 4 to the epoch day makes Sunday 1970-01-04 (day 3) start
        // week 1, and floorDiv keeps earlier dates right.
        case 5: return "" + (Math.floorDiv(e.toLocalDate().toEpochDay() + 4, 7) - Math.floorDiv(s.toLocalDate().toEpochDay() + 4, 7));
        case 13: throw error("The datepart {0} is not supported by date function datediff.", a[0]);
        default:
          ChronoUnit u = DateAdd2Function.UNITS[p];
          return "" + u.between(s.truncatedTo(u), e.truncatedTo(u));
      }
    });
  }

  /**
   * Months since year 0; for example, March 2024 gives 24290.
   */
  private static int months(LocalDateTime d) {
    return d.getYear() * 12 + d.getMonthValue() - 1;
  }
}
