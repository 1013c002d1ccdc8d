/*
 * Evaluates EXPR2's single argument by recursive descent. sum handles + and -, product handles *,
 * / and %, and unary handles signs, parentheses and number literals. Each level calls the next, so
 * * binds tighter than +. The text and the read position live in the fields s and p, which each
 * evaluate resets, and eat moves p past spaces and an expected character.
 */
package SylaVik;

/** EXPR2(expression): the value of an arithmetic expression of numbers, + - * / %, unary signs and parentheses. */
public class Expr2Function extends BaseFunction implements Described {
  private String s;
  private int p;

  @Override
  public String evaluate(String[] args) throws RsbException {
    return text(args, 1, 1, a -> {
      s = a[0];
      p = 0;
      double v = sum();
      // After the outermost sum only spaces may remain. For example, "1 2" stops after 1, and the
      // leftover 2 makes this throw.
      if (!eat('\0')) throw error("Invalid expression [{0}].", s);
      return toText(v);
    });
  }

  private double sum() {
    double v = product();
    while (true)
      if (eat('+')) v += product();
      else if (eat('-')) v -= product();
      else return v;
  }

  private double product() {
    double v = unary();
    while (true)
      if (eat('*')) v *= unary();
      else if (eat('/') || eat('%')) {
        // eat has already moved p past the operator, so the character just before p tells / from
        // %.
        char op = s.charAt(p - 1);
        double d = unary();
        // A zero divisor is rejected for both / and %, instead of yielding infinity or NaN.
        if (d == 0) throw error("Divide by zero error encountered.");
        v = op == '/' ? v / d : v % d;
      } else return v;
  }

  private double unary() {
    // Signs nest by recursion, so "--3" reads as 3.
    if (eat('-')) return -unary();
    if (eat('+')) return unary();
    if (eat('(')) {
      double v = sum();
      if (!eat(')')) throw error("Invalid expression [{0}].", s);
      return v;
    }
    // Collects a run of digits and dots; at ")" or a letter the run is empty and number gets an
    // empty string.
    int b = p;
    while (p < s.length() && (Character.isDigit(s.charAt(p)) || s.charAt(p) == '.')) p++;
    return number(s.substring(b, p));
  }

  /** Skips spaces and takes c when it comes next; '\0' is the end. */
  private boolean eat(char c) {
    while (p < s.length() && s.charAt(p) == ' ') p++;
    // For '\0', success means p reached the end; for any other character it means that character
    // sits at p.
    if (c == '\0' ? p < s.length() : p >= s.length() || s.charAt(p) != c) return false;
    // The end is never consumed, so checking for it leaves p unchanged.
    if (c != '\0') p++;
    return true;
  }
}
