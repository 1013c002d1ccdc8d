/*
 * Parses function arguments as doubles and raises the shared invalid-number error.
 */
package SylaVik;

/** Number parsing for the SQL functions. */
public class NumberParser {
  public static boolean tryParse(String s, double[] out) {
    // Whitespace is trimmed first; null or malformed text falls into the catch and returns false,
    // leaving out[0] unchanged.
    try {
      out[0] = Double.parseDouble(s.trim());
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  public static void invalidNumber(String function, String value) throws RsbException {
    throw ErrorFactory.functionError(function, "The value [{0}] is not a valid number.", new Object[] {value});
  }
}
