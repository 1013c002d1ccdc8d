package SylaVik;

/** String helpers (the members the formatters and DateTimeValue call). */
public class StringUtil {
  /** The formatter's name: its class name without the Function/Formatter suffix, in lower case. */
  public static String nameOf(Object o) {
    return o.getClass().getSimpleName().replaceFirst("(Function|Formatter)$", "").toLowerCase();
  }

  public static String identify(Object o) {
    return nameOf(o);
  }

  public static String getClassName(Object o) {
    return nameOf(o);
  }

  public static String getMessage(Exception e) {
    return e.getMessage() != null ? e.getMessage() : e.toString();
  }

  public static boolean isEmpty(String s) {
    return s == null || s.length() == 0;
  }

  public static boolean isNumber(String s) {
    return s != null && s.matches("[-+]?\\d+(\\.\\d+)?");
  }

  public static int parseInt(String s, int def) {
    try {
      return Integer.parseInt(s.trim());
    } catch (Exception e) {
      return def;
    }
  }

  public static int toInt(String s, int def) {
    return parseInt(s, def);
  }

  public static long toLong(String s, long def) {
    try {
      return Long.parseLong(s.trim());
    } catch (Exception e) {
      return def;
    }
  }

  public static double parseDouble(String s, double def) {
    try {
      return Double.parseDouble(s.trim());
    } catch (Exception e) {
      return def;
    }
  }

  public static String toString(long l) {
    return Long.toString(l);
  }

  /** A Windows file time given as text, or def when the text is no number. */
  public static DateTimeValue parseFileTime(String s, DateTimeValue def) {
    long l = toLong(s, -1L);
    return l >= 0 ? new DateTimeValue(l, true) : def;
  }
}
