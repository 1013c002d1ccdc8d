package SylaVik;

/** ISNULL(check_expression, replacement_value): the replacement when the value is NULL. */
public class IsNullFunction extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return count(args, 2, 2)[0] != null ? args[0] : args[1];
  }
}
