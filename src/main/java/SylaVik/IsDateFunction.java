package SylaVik;

/** ISDATE(expression): 1 when the value is a valid date, else 0. */
public class IsDateFunction extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    if (count(args, 1, 1)[0] == null || args[0].trim().isEmpty()) return "0";
    try {
      DateTimeValue.parse(args[0]);
      return "1";
    } catch (RuntimeException e) {
      return "0";
    }
  }
}
