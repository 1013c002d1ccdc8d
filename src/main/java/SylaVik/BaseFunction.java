package SylaVik;

import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;

/** Base of the SQL-style functions {@code NAME(arg, ...)}: text arguments, SQL NULL as null. */
public abstract class BaseFunction {
  static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

  public abstract String evaluate(String[] args) throws RsbException;

  protected RsbException error(String message, Object... args) {
    return ErrorFactory.functionError(StringUtil.nameOf(this), message, args);
  }

  /** Checks the argument count; max -1 means no limit. */
  protected String[] count(String[] args, int min, int max) throws RsbException {
    if (args.length < min || (max >= 0 && args.length > max))
      throw error("The function takes {0} parameter(s).", min == max ? "" + min : max < 0 ? min + " or more" : min + " to " + max);
    return args;
  }

  /** NULL when an argument is NULL, else f of the arguments. */
  protected String text(String[] args, int min, int max, Function<String[], String> f) throws RsbException {
    count(args, min, max);
    for (String a : args)
      if (a == null) return null;
    return f.apply(args);
  }

  /** f of the arguments as numbers; NULL when an argument is NULL or the result is no number. */
  protected String math(String[] args, int min, int max, ToDoubleFunction<double[]> f) throws RsbException {
    return text(args, min, max, a -> {
      double[] d = new double[a.length];
      for (int i = 0; i < a.length; i++) d[i] = number(a[i]);
      return toText(f.applyAsDouble(d));
    });
  }

  protected double number(String s) throws RsbException {
    double[] d = new double[1];
    if (!NumberParser.tryParse(s, d)) NumberParser.invalidNumber(StringUtil.nameOf(this), s);
    return d[0];
  }

  protected int integer(String s) throws RsbException {
    return (int) number(s);
  }

  protected DateTimeValue dateValue(String s) throws RsbException {
    try {
      return DateTimeValue.parse(s);
    } catch (RuntimeException e) {
      throw error("The value [{0}] is not a valid date.", s);
    }
  }

  protected LocalDateTime date(String s) throws RsbException {
    return LocalDateTime.ofInstant(dateValue(s).toDate().toInstant(), ZoneId.systemDefault());
  }

  /** The xFROMPARTS functions: n parts from the year (first 0) or the hour (first 3), the fraction in precision places (-1: the last part). */
  protected String parts(String[] args, int n, int first, int precision) throws RsbException {
    return text(args, n, n, a -> {
      int[] v = {1900, 1, 1, 0, 0, 0, 0};
      for (int i = 0; i < n && first + i < 7; i++) v[first + i] = integer(a[i]);
      int p = precision < 0 ? integer(a[n - 1]) : precision;
      if (p < 0 || p > 7 || v[6] < 0 || v[6] >= Math.pow(10, p)) throw error("Invalid fractions or precision.");
      try {
        LocalDateTime d = LocalDateTime.of(v[0], v[1], v[2], v[3], v[4], v[5]);
        String s = d.format(DateTimeFormatter.ofPattern(first == 3 ? "HH:mm:ss" : n == 3 ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss"));
        return p == 0 ? s : s + "." + String.format("%0" + p + "d", v[6]);
      } catch (DateTimeException e) {
        throw error("Cannot construct the value: some of the arguments are not valid.");
      }
    });
  }

  /** The code of a date part name (year, yy, month, mm, ...), as DATENAME knows them. */
  protected int part(String s) throws RsbException {
    Object code = DateNameFunction.datePartCodes.get(s.trim().toLowerCase());
    if (code == null) throw error("Invalid date-part string [{0}].", s);
    return (Integer) code;
  }

  /** A number as SQL shows it: whole numbers without a fraction, NULL for no number. */
  static String toText(double d) {
    if (Double.isNaN(d) || Double.isInfinite(d)) return null;
    return d == Math.rint(d) && Math.abs(d) < 1e15 ? Long.toString((long) d) : Double.toString(d);
  }
}
