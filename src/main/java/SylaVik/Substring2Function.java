/*
 * Evaluates SUBSTRING through the text helper, clamping the 1-based window to the text instead of
 * failing on out-of-range positions.
 */
package SylaVik;

/** SUBSTRING(expression, start, length): length characters from the 1-based start. */
public class Substring2Function extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return text(args, 3, 3, a -> {
      int start = integer(a[1]), length = integer(a[2]);
      if (length < 0) throw error("Invalid length parameter passed to the substring function.");
      // E.g. "hello", start 0, length 3: from 1, to min(3, 6) = 3, so the result is "he"; the long
      // sum keeps start+length from overflowing.
      int from = Math.max(start, 1), to = (int) Math.min((long) start + length, a[0].length() + 1);
      return to <= from ? "" : a[0].substring(from - 1, to - 1);
    });
  }
}
