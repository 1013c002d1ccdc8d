package SylaVik;

import java.text.MessageFormat;

/** Builds the engine's errors: the source as code, the message pattern ({0}, {1}, ...) formatted with its arguments. */
public class ErrorFactory2 {
  public static RsbException functionError(String source, String message, Object[] args) {
    return new EngineException(source, args == null || args.length == 0 ? message : localizeFormat(message, args));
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

  public static String localize(String message) {
    return message;
  }

  public static String localizeFormat(String pattern, Object[] args) {
    return MessageFormat.format(pattern.replace("'", "''"), args);
  }

  public static String format(String pattern, Object... args) {
    return localizeFormat(pattern, args);
  }
}
