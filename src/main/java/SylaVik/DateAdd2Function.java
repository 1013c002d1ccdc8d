package SylaVik;

import java.time.temporal.ChronoUnit;

/** DATEADD(datepart, number, date): the date with number dateparts added. */
public class DateAdd2Function extends BaseFunction implements Described {
  /** The unit of each date part code (quarter counts months). */
  static final ChronoUnit[] UNITS = {ChronoUnit.YEARS, ChronoUnit.MONTHS, ChronoUnit.MONTHS, ChronoUnit.DAYS, ChronoUnit.DAYS, ChronoUnit.WEEKS,
      ChronoUnit.DAYS, ChronoUnit.HOURS, ChronoUnit.MINUTES, ChronoUnit.SECONDS, ChronoUnit.MILLIS, ChronoUnit.MICROS, ChronoUnit.NANOS};

  @Override
  public String evaluate(String[] args) throws RsbException {
    return text(args, 3, 3, a -> {
      int p = part(a[0]), n = integer(a[1]);
      if (p > 12) throw error("The datepart {0} is not supported by date function dateadd.", a[0]);
      return date(a[2]).plus(p == 1 ? 3L * n : n, UNITS[p]).format(DATETIME);
    });
  }
}
