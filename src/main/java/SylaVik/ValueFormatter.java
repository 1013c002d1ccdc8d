package SylaVik;

/** A formatter that works on the value: {@code [attr | name(args)]}. */
public interface ValueFormatter {
  /**
   * Returns the formatted text; args holds what appears in the parentheses.
   */
  String apply(String value, String[] args) throws ConnectorException;
}
