package SylaVik;

/** SMALLDATETIMEFROMPARTS(year, month, day, hour, minute): the smalldatetime. */
public class SmallDateTimeFromPartsFunction extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    // Five arguments; the two zeros are passed to parts as fixed values.
    return parts(args, 5, 0, 0);
  }
}
