package SylaVik;

/** DATETIMEFROMPARTS(year, month, day, hour, minute, seconds, milliseconds): the datetime. */
public class DateTimeFromPartsFunction extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return parts(args, 7, 0, 3);
  }
}
