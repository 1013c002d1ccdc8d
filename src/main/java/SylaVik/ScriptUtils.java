package SylaVik;

/** Script helpers (the members the formatters call). */
public class ScriptUtils {
  public static String nameOf(Object o) {
    return StringUtil.nameOf(o);
  }

  public static int parseInt(String s, int def) {
    return StringUtil.parseInt(s, def);
  }
}
