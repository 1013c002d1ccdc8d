/*
 * Script helpers: most pass straight through to StringUtil, and the rest decode base-64 text,
 * escape HTML, join paths and append text to files.
 */
package SylaVik;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Helpers of the script formatters (the members they call). */
public class RsbUtil {
  public static boolean isNullOrEmpty(String s) {
    return StringUtil.isEmpty(s);
  }

  public static String sourceName(Object o) {
    return StringUtil.nameOf(o);
  }

  public static String describeError(Exception e) {
    return StringUtil.getMessage(e);
  }

  public static String base64Decode(String s) throws RsbException {
    try {
      // Whitespace is stripped first, so line-wrapped base-64 still decodes; the bytes are read as
      // UTF-8, and malformed input becomes an RsbException with code base64decode.
      return new String(Base64.getDecoder().decode(s.replaceAll("\\s", "")), StandardCharsets.UTF_8);
    } catch (IllegalArgumentException e) {
      throw new RsbException("base64decode", "Invalid base-64 data: " + e.getMessage());
    }
  }

  public static String htmlEncode(String s, boolean escapeSpaces) {
    // Replaces the five markup characters with entities, and with escapeSpaces each space becomes
    // &nbsp;, so "a <b" gives "a&nbsp;&lt;b".
    StringBuilder sb = new StringBuilder();
    for (char c : s.toCharArray()) {
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        case ' ': sb.append(escapeSpaces ? "&nbsp;" : " "); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public static String toIdentifier(String name) {
    return StringUtil.toIdentifier(name);
  }

  public static String combinePath(String base, String path) {
    // A null base returns path unchanged; otherwise java.io.File joins the two with the platform
    // separator.
    return base == null ? path : new java.io.File(base, path).getPath();
  }

  public static void writeToFile(String text, String path) throws RsbException {
    // The true flag opens the file in append mode, so existing content is kept and the text goes
    // after it.
    try (java.io.FileOutputStream out = new java.io.FileOutputStream(path, true)) {
      out.write(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    } catch (java.io.IOException e) {
      throw new RsbException("rsb:file", "Unable to write " + path + ": " + e.getMessage());
    }
  }

  public static boolean isDebugEnabled() {
    return StringUtil.isLogging();
  }

  public static void dumpInput(InputContext context, String[] names) {
    StringUtil.logRequest(context, names);
  }
}
