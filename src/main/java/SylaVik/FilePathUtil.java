package SylaVik;

import java.io.File;

class FilePathUtil {

  static public String getTempDirectory() {
    return System.getProperty("java.io.tmpdir");
  }

  static public String joinPath(String head, String tail) {
    if (head == null || head.length() == 0) {
      return tail;
    }

    if (tail == null || tail.length() == 0) {
      return head;
    }

    // If the tail is an absolute path, ignore the "head" and
    // return the tail.
    if (tail.startsWith("\\") || tail.startsWith("/")) {
      return tail;
    }

    // Normalize the path separators and turn everything into
    // an '/'.  We'll turn everything back into the native path
    // once both sections have been joined.
    String normalizedHead = head.replaceAll("\\\\", "/");
    String normalizedTail = tail.replaceAll("\\\\", "/");

    // Make sure the head has a trailing '/'
    if (!normalizedHead.endsWith("/")) {
      normalizedHead += "/";
    }
    String result = (normalizedHead + normalizedTail);

    // Finally, normalize the result to use path separators
    // that are native to the particular system.
    result = result.replaceAll("/", File.separator.replaceAll("\\\\", "\\\\\\\\"));

    return result;
  }
}
