package SylaVik;

/** DAY(date): the day of the month. */
public class Day2Function extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return text(args, 1, 1, a -> "" + date(a[0]).getDayOfMonth());
  }
}
