/*
 * Formats the first argument. If it does not parse as a number it is taken as a date and handed to
 * dateValue's formatter. Otherwise a format of one standard letter and up to two digits picks a
 * branch of the switch. Any other format is used as a DecimalFormat pattern with half-up rounding.
 * The optional third argument is a language tag that selects the locale, US by default.
 */
package SylaVik;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** FORMAT(value, format [, culture]): a number or date formatted with a .NET format string (C, D, E, F, G, N, P, X or custom). */
public class FormatFunction extends BaseFunction implements Described {
  private static final Pattern STANDARD = Pattern.compile("([CcDdEeFfGgNnPpXx])(\\d{0,2})");

  @Override
  public String evaluate(String[] args) throws RsbException {
    return text(args, 2, 3, a -> {
      Locale loc = a.length > 2 ? Locale.forLanguageTag(a[2]) : Locale.US;
      double[] d = new double[1];
      if (!NumberParser.tryParse(a[0], d)) return dateValue(a[0]).format(a[1], false, loc);
      double v = d[0];
      Matcher m = STANDARD.matcher(a[1]);
      if (!m.matches()) {
        DecimalFormat f = new DecimalFormat(a[1], DecimalFormatSymbols.getInstance(loc));
        f.setRoundingMode(RoundingMode.HALF_UP);
        return f.format(v);
      }
      // Without digits n is -1: C, F, N and P then use 2 places, E uses 6, and D and X add no
      // padding.
      int n = m.group(2).isEmpty() ? -1 : Integer.parseInt(m.group(2));
      // places holds only "%" and the count, for example "%3"; the F, N and P branches turn it
      // into "%.3" or "%,.3" and append "f".
      String places = "%" + (n < 0 ? 2 : n);
      switch (a[1].charAt(0)) {
        case 'C': case 'c':
          NumberFormat c = NumberFormat.getCurrencyInstance(loc);
          c.setMinimumFractionDigits(n < 0 ? 2 : n);
          c.setMaximumFractionDigits(n < 0 ? 2 : n);
          return c.format(v);
        case 'D': case 'd':
          // D truncates toward zero and pads the magnitude. For example, -42.7 with "D5" gives
          // "-00042".
          String s = Long.toString(Math.abs((long) v));
          return (v < 0 ? "-" : "") + "0".repeat(Math.max(n - s.length(), 0)) + s;
        // The letter is passed to String.format as %e or %E, so its case sets the case of the
        // exponent.
        case 'E': case 'e': return String.format(loc, "%." + (n < 0 ? 6 : n) + a[1].charAt(0), v);
        case 'F': case 'f': return String.format(loc, places.replace("%", "%.") + "f", v);
        case 'N': case 'n': return String.format(loc, places.replace("%", "%,.") + "f", v);
        // P scales by 100 first; for example, 0.256 with "P1" gives "25.6%".
        case 'P': case 'p': return String.format(loc, places.replace("%", "%,.") + "f", v * 100) + "%";
        case 'X': case 'x':
          // X truncates to a long and left-pads the hex digits; for example, 255 with "X4" gives
          // "00FF".
          String x = Long.toHexString((long) v);
          return "0".repeat(Math.max(n - x.length(), 0)) + (a[1].charAt(0) == 'X' ? x.toUpperCase() : x);
        default: return toText(v);
      }
    });
  }
}
