package SylaVik;

/** Script helpers (the members the formatters call). */
public class ScriptUtils {
  public static String nameOf(Object o) {
    return StringUtil.nameOf(o);
  }

  public static int parseInt(String s, int def) {
    return StringUtil.parseInt(s, def);
  }

  public static boolean isEmpty(String s) {
    return StringUtil.isEmpty(s);
  }

  /** The text escaped for an attribute value in single or double quotes. */
  public static String escapeAttribute(String s) {
    return StringUtil.escapeXml(s);
  }

  public static boolean parseBoolean(String s, boolean def) {
    return StringUtil.toBoolean(s, def);
  }

  /** An array, a Vector or an Enumeration as an Enumeration. */
  public static java.util.Enumeration toEnumeration(Object o) {
    if (o instanceof java.util.Enumeration) return (java.util.Enumeration) o;
    if (o instanceof Object[]) return java.util.Collections.enumeration(java.util.Arrays.asList((Object[]) o));
    return java.util.Collections.enumeration((java.util.Collection) o);
  }

  /** Writes (or appends) the text to the file; relative paths against the working directory. */
  public static void writeFile(InputContext context, String text, String path, boolean append) throws RsbException {
    try (java.io.FileOutputStream out = new java.io.FileOutputStream(path, append)) {
      out.write(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    } catch (java.io.IOException e) {
      throw new RsbException("IOException", "Unable to write the file " + path + ": " + e.getMessage());
    }
  }
}
