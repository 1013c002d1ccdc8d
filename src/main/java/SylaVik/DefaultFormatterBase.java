package SylaVik;

/** The formatter that leaves the value as it is. */
public class DefaultFormatterBase extends FormatterBase {
  @Override
  public String format(String value, String[] args) {
    return value;
  }
}
