package SylaVik;

/** DATEFROMPARTS(year, month, day): the date. */
public class DateFromPartsFunction extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return parts(args, 3, 0, 0);
  }
}
