package SylaVik;

/** Base of the value formatters; a subclass overrides format, or apply as a {@link ValueFormatter}. */
public abstract class FormatterBase {
  public String format(String value, String[] args) throws ConnectorException {
    return ((ValueFormatter) this).apply(value, args);
  }
}
