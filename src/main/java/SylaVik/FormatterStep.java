package SylaVik;

import java.util.Arrays;
import java.util.Vector;

/**
 * One {@code | name(args)} step of a formatter expression: looks the formatter up in FormatterRegistry under
 * BELVOMEX.FORMATTERS.NAME, makes one and calls it by its shape. The SQL evaluator calls {@link #evaluate}.
 */
class FormatterStep {
  static final String PREFIX = "BELVOMEX.FORMATTERS.";
  String name;
  /** The arguments: text, or expressions the context evaluates. */
  Vector args = new Vector();

  FormatterStep(String name) {
    this.name = name;
  }

  /** A step of a script expression: the formatter (null: the value as it is) and its argument expressions. */
  FormatterStep(String name, Vector args) {
    this.name = name;
    this.args = args;
  }

  /** Makes the formatter registered under the name; a SQL name without its NAME2 entry's suffix finds that entry. */
  static Object create(String name) throws RsbException {
    // Names are trimmed and upper-cased, e.g. " date " looks up BELVOMEX.FORMATTERS.DATE, then
    // BELVOMEX.FORMATTERS.DATE2.
    String key = PREFIX + name.trim().toUpperCase();
    Class c = FormatterRegistry.formatters.get(key);
    if (c == null) c = FormatterRegistry.formatters.get(key + "2");
    if (c == null) throw ErrorFactory.functionError(name, "Unknown formatter [{0}].", new Object[] {name});
    try {
      // A new formatter per call; the class needs a no-argument constructor.
      return c.getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new RsbException(name, "Cannot create the formatter: " + e);
    }
  }

  /** Calls formatter f on the attribute's values (the first is the value) and the arguments. */
  static String call(Object f, String[] values, String[] args) throws RsbException {
    String value = values.length > 0 ? values[0] : null;
    if (f instanceof BaseFunction) {
      // A BaseFunction takes the value ahead of the arguments, e.g. value "x" with {"a","b"} gives
      // {"x","a","b"}; with no values the arguments go as they are.
      String[] all = values.length > 0 ? new String[args.length + 1] : args;
      if (values.length > 0) {
        all[0] = value;
        System.arraycopy(args, 0, all, 1, args.length);
      }
      return ((BaseFunction) f).evaluate(all);
    }
    if (f instanceof AbstractFunction) return ((AbstractFunction) f).evaluate(value, args);
    // A FormatterBase never sees null: a missing value is passed as "".
    if (f instanceof FormatterBase) return ((FormatterBase) f).format(value == null ? "" : value, args);
    if (f instanceof CurrentDirFunction) return ((CurrentDirFunction) f).evaluate(values, args);
    // Any other registered type is taken as a GoogleOMeterFormatter; a class of none of these
    // types fails the cast.
    return ((GoogleOMeterFormatter) f).formatChart(values, args);
  }

  /** The SQL evaluator's entry: NAME(args) on one row's values; a script formatter takes the first as its value. */
  public static String evaluate(String name, String[] args) throws RsbException {
    Object f = create(name);
    // With arguments, the first is the value and the rest are arguments, e.g. NAME('v','a') gives
    // value "v", args {"a"}; with none, both are empty.
    return args.length == 0 ? call(f, args, args) : call(f, new String[] {args[0]}, Arrays.copyOfRange(args, 1, args.length));
  }

  /** This step on a text value, with its arguments as text. */
  String format(String value, String[] args) throws RsbException {
    return call(create(name), new String[] {value}, args);
  }

  /** The arguments, each expression evaluated in the context. */
  String[] arguments(ExecutionContext context) throws RsbException {
    String[] values = new String[args.size()];
    for (int i = 0; i < values.length; i++) {
      Object a = args.get(i);
      // Anything other than an expression must be a String.
      values[i] = a instanceof AttributeExpression ? ((AttributeExpression) a).evaluate(context) : (String) a;
    }
    return values;
  }

  /** The first step of a script expression: this formatter on the attribute of the item (null if it has none). */
  public String formatItem(ExecutionContext context, Item item, boolean isSystem, String attrName, int mode) throws RsbException {
    String value = context.valueOf(item, attrName);
    // A step without a name passes the attribute's value unchanged.
    return name == null ? value : call(create(name), new String[] {value}, arguments(context));
  }

  /** The first step on a quoted text. */
  public String formatNamed(ExecutionContext context, String itemName, String value) throws RsbException {
    return name == null ? value : call(create(name), new String[] {value}, arguments(context));
  }

  /** A later step, on the text so far. */
  public String formatText(ExecutionContext context, String value) throws RsbException {
    return name == null ? value : format(value, arguments(context));
  }
}
