package SylaVik;

import java.text.MessageFormat;

/** Builds the errors of the formatters and functions: the source as code, the message formatted with its arguments. */
public class ErrorFactory2 {
  public static RsbException functionError(String source, String message, Object[] args) {
    return new EngineException(source, args == null || args.length == 0 ? message : MessageFormat.format(message, args));
  }

  public static RsbException create(String source, String message, Object[] args) {
    return functionError(source, message, args);
  }

  public static RsbException create(String source, String message) {
    return functionError(source, message, null);
  }

  public static RsbException create(String message) {
    return functionError(null, message, null);
  }

  public static RsbException createError(String source, String message) {
    return functionError(source, message, null);
  }

  public static RsbException createException(String source, String message, Object[] args) {
    return functionError(source, message, args);
  }
}
