/*
 * Drives FormatterRegistry functions through FormatterStep.evaluate using table rows. In each row
 * the first entry is the name, the last is the expected result and the entries between are
 * arguments. check compares each row and uses the whole row as the message. Functions whose value
 * changes with time are matched by pattern, and DateTimeValue conversions and error cases are
 * checked separately.
 */
package SylaVik;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import org.junit.jupiter.api.Test;

/** Every FormatterRegistry entry through FormatterStep, the lookup and call the engine uses; rows are {NAME, args..., expected}. */
class FormatterFunctionsTest {
  /**
   * N stands for a null argument or result. For example, CONCAT skips a null argument and UPPER of
   * null gives null.
   */
  static final String N = null;

  static void check(String[][] rows) {
    // A row of two entries has no arguments, as with PI.
    for (String[] r : rows)
      assertEquals(r[r.length - 1], FormatterStep.evaluate(r[0], Arrays.copyOfRange(r, 1, r.length - 1)), String.join(",", r));
  }

  static void matches(String regex, String name) {
    // Used for functions without arguments whose value cannot be fixed, such as the current time.
    String v = FormatterStep.evaluate(name, new String[0]);
    assertTrue(v.matches(regex), name + " " + v);
  }

  @Test
  void stringFunctions() {
    // Worked cases: CHARINDEX of "B" in "abcb" from 3 gives 4, so the match ignores case and
    // positions start at 1. LEN drops trailing spaces. STR 123.45 with width 6 and one decimal
    // gives " 123.5", and width 2 gives "**". STUFF replaces "bcd" with "xy". SUBSTRING from 0 for
    // 2 gives "a".
    check(new String[][] {{"ASCII", "A", "65"}, {"CHAR2", "65", "A"}, {"CHARINDEX", "B", "abcb", "3", "4"}, {"CHARINDEX", "z", "abc", "0"},
        {"CONCAT", "a", N, "b", "ab"}, {"LEFT", "abcdef", "3", "abc"}, {"LEN", "ab  ", "2"}, {"LOWER", "ABC", "abc"}, {"LTRIM", "  a ", "a "},
        {"NCHAR", "66", "B"}, {"PATINDEX", "%t_r%", "interesting", "3"}, {"PATINDEX", "[a-c]%", "xyz", "0"}, {"QUOTENAME", "a]b", "[a]]b]"},
        {"QUOTENAME", "ab", "(", "(ab)"}, {"REPLACE2", "aXbx", "x", "-", "a-b-"}, {"REPLICATE", "ab", "3", "ababab"}, {"REPLICATE", "ab", "-1", N},
        {"REVERSE", "abc", "cba"}, {"RIGHT", "abcdef", "2", "ef"}, {"RTRIM", " a  ", " a"}, {"SOUNDEX", "Robert", "R163"}, {"SPACE", "3", "   "},
        {"STR", "123.45", "6", "1", " 123.5"}, {"STR", "123.45", "2", "**"}, {"STUFF", "abcdef", "2", "3", "xy", "axyef"},
        {"STUFF", "abcdef", "2", "3", N, "aef"}, {"SUBSTRING2", "abcdef", "2", "3", "bcd"}, {"SUBSTRING2", "abc", "0", "2", "a"},
        {"UNICODE", "\u00e9", "233"}, {"UPPER", "abc", "ABC"}, {"ISNULL", N, "x", "x"}, {"ISNULL", "a", "x", "a"}, {"UPPER", N, N}, {"NCHAR", N, N}});
  }

  @Test
  void mathFunctions() {
    // Worked cases: EXPR2 computes 2*(3+4) = 14 and -1 % 5 = -1, so 14 - (-1) = 15. ROUND2 with -1
    // rounds 748.58 to 750. ROUND with a third argument cuts 123.456 to 123.4. ACOS and ASIN of 2
    // are null.
    check(new String[][] {{"ABS2", "-5", "5"}, {"ACOS", "1", "0"}, {"ACOS", "2", N}, {"ASIN", "0", "0.0"}, {"ASIN", "2", N}, {"ATAN", "0", "0"},
        {"ATN2", "1", "1", "0.7853981633974483"}, {"CEILING2", "2.1", "3"}, {"COS", "0", "1"}, {"COT", "1", "0.6420926159343306"},
        {"DEGREES", "3.141592653589793", "180"}, {"EXP", "0", "1"}, {"EXPR2", "2 * (3 + 4) - -1 % 5", "15"}, {"FLOOR2", "-2.5", "-3"},
        {"LOG", "1", "0"}, {"LOG", "100", "10", "2"}, {"LOG10", "1000", "3"}, {"PI", "3.141592653589793"}, {"POWER", "2", "10", "1024"},
        {"RADIANS", "180", "3.141592653589793"}, {"ROUND2", "123.456", "2", "123.46"}, {"ROUND2", "748.58", "-1", "750"},
        {"ROUND", "123.456", "1", "1", "123.4"}, {"SIGN", "-3", "-1"}, {"SIN", "0", "0.0"}, {"SQRT2", "16", "4"}, {"SQUARE", "3", "9"},
        {"TAN", "0", "0"}, {"ABS2", N, N}});
    // A seeded RAND2 repeats its value, while an unseeded one falls in [0, 1).
    assertEquals(FormatterStep.evaluate("RAND2", new String[] {"7"}), FormatterStep.evaluate("RAND2", new String[] {"7"}));
    double r = Double.parseDouble(FormatterStep.evaluate("RAND2", new String[0]));
    assertTrue(r >= 0 && r < 1);
  }

  @Test
  void dateFunctions() {
    // Adding a month to 2024-01-31 gives Feb 29, and qq adds three months to give Apr 30. DATEDIFF
    // counts boundaries crossed, so Dec 31 to Jan 1 is one year and Sat to Sun is one week. dw
    // counts Tuesday as 3.
    check(new String[][] {{"DATEADD2", "month", "1", "2024-01-31", "2024-02-29 00:00:00.000"}, {"DATEADD2", "qq", "1", "2024-01-31 10:00:00", "2024-04-30 10:00:00.000"},
        {"DATEDIFF2", "day", "2024-01-01", "2024-03-01", "60"}, {"DATEDIFF2", "yy", "2023-12-31", "2024-01-01", "1"}, {"DATEDIFF2", "wk", "2024-01-06", "2024-01-07", "1"},
        {"DATEFROMPARTS", "2024", "2", "29", "2024-02-29"}, {"DATENAME", "month", "2024-03-05", "March"}, {"DATENAME", "mcs", "2024-03-05 01:02:03.045", "45000"},
        {"DATEPART", "dw", "2024-03-05", "3"}, {"DATEPART", "week", "2024-01-07", "2"}, {"DATEPART", "ms", "2024-03-05 01:02:03.045", "45"},
        {"DATETIME2FROMPARTS", "2024", "1", "2", "3", "4", "5", "5", "2", "2024-01-02 03:04:05.05"},
        {"DATETIMEFROMPARTS", "2024", "1", "2", "3", "4", "5", "6", "2024-01-02 03:04:05.006"}, {"DAY2", "2024-03-05", "5"},
        {"EOMONTH", "2024-02-10", "2024-02-29"}, {"EOMONTH", "2024-01-15", "1", "2024-02-29"}, {"ISDATE", "2024-03-05", "1"}, {"ISDATE", "hello", "0"},
        {"MONTH2", "2024-03-05", "3"}, {"SMALLDATETIMEFROMPARTS", "2024", "1", "2", "3", "4", "2024-01-02 03:04:00"},
        {"TIMEFROMPARTS", "13", "4", "5", "0", "0", "13:04:05"}, {"YEAR2", "2024-03-05", "2024"}, {"YEAR2", N, N},
        {"FORMAT", "1234.5", "N2", "1,234.50"}, {"FORMAT", "0.1234", "P1", "12.3%"}, {"FORMAT", "255", "X4", "00FF"}, {"FORMAT", "2024-03-05", "yyyy/MM/dd", "2024/03/05"}});
    // CURRENT_DATE is compared with the local date, so the test can fail if it runs exactly at
    // midnight.
    assertEquals(LocalDate.now().toString(), FormatterStep.evaluate("CURRENT_DATE", new String[0]));
    for (String f : new String[] {"CURRENT_TIMESTAMP", "GETDATE", "SYSDATETIME"}) matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}", f);
    for (String f : new String[] {"GETUTCDATE", "SYSUTCDATETIME"}) matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\+0000", f);
    // A DateTimeValue made from epoch zero must give this ticks count, and getIntMillis must
    // return the millis it was made from.
    assertEquals(621355968000000000L, new DateTimeValue(new Date(0)).ticks());
    assertEquals(1709600000000L, new DateTimeValue(new Date(1709600000000L)).getIntMillis());
    java.util.TimeZone zone = java.util.TimeZone.getDefault();
    try {
      // The default zone is changed and then restored in finally so later tests keep the JVM
      // default. Epoch seconds must map to the same instant whatever the zone.
      java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Berlin"));
      assertEquals(86400000L, DateTimeValue.fromEpochSeconds(86400).toDate().getTime());
    } finally {
      java.util.TimeZone.setDefault(zone);
    }
    // parse of null still returns an object rather than null.
    assertNotNull(DateTimeValue.parse(null));
  }

  @Test
  void extractFunctions() {
    String json = "{\"a\":{\"b\":[1,\"x\"]}}";
    // The path may begin with "$." or be a bare name, and a missing member gives null. The XML
    // path counts from 1, so a[2] is "y".
    check(new String[][] {{"JSON_EXTRACT", json, "$.a.b[1]", "x"}, {"JSON_EXTRACT", json, "a", "{\"b\":[1,\"x\"]}"}, {"JSON_EXTRACT", json, "$.c", N},
        {"XML_EXTRACT", "<r><a>x</a><a>y</a></r>", "/r/a[2]", "y"}, {"XML_EXTRACT", "<r/>", "/r/b", N}});
    // Malformed JSON raises RsbException instead of returning null.
    assertThrows(RsbException.class, () -> FormatterStep.evaluate("JSON_EXTRACT", new String[] {"{", "$.a"}));
  }

  @Test
  void errors() {
    // Each row fails in a different way: too few or too many arguments, a bad number, an unknown
    // date part, an invalid date, a negative length, Feb 30, a division by zero or an unknown
    // name.
    String[][] bad = {{"UPPER"}, {"LEFT", "a"}, {"CONCAT", "a"}, {"PI", "1"}, {"SQRT2", "x"}, {"DATEPART", "fortnight", "2024-01-01"},
        {"DAY2", "not a date"}, {"SUBSTRING2", "abc", "1", "-1"}, {"DATEFROMPARTS", "2024", "2", "30"}, {"EXPR2", "1/0"}, {"NOSUCH"}};
    for (String[] r : bad)
      assertThrows(RsbException.class, () -> FormatterStep.evaluate(r[0], Arrays.copyOfRange(r, 1, r.length)), r[0]);
    RsbException e = assertThrows(RsbException.class, () -> FormatterStep.evaluate("UPPER", new String[0]));
    // For UPPER called with no arguments, the error code is the lower-case function name.
    assertEquals("upper", e.getCode());
  }
}
