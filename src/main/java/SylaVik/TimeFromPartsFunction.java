package SylaVik;

/** TIMEFROMPARTS(hour, minute, seconds, fractions, precision): the time with precision places. */
public class TimeFromPartsFunction extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    // 5 matches the five arguments in the class comment.
    return parts(args, 5, 3, -1);
  }
}
