package SylaVik;

/** DATETIME2FROMPARTS(year, month, day, hour, minute, seconds, fractions, precision): the datetime2 with precision places. */
public class DateTime2FromPartsFunction extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return parts(args, 8, 0, -1);
  }
}
