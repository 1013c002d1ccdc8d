package SylaVik;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** STR(float_expression [, length [, decimal]]): the number right-aligned in length (10) characters with decimal (0) places; fewer places, or stars, when it does not fit. */
public class StrFunction extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return text(args, 1, 3, a -> {
      int length = a.length > 1 ? integer(a[1]) : 10;
      BigDecimal b = new BigDecimal(Double.toString(number(a[0])));
      for (int d = Math.min(a.length > 2 ? integer(a[2]) : 0, 16); d >= 0; d--) {
        String s = b.setScale(d, RoundingMode.HALF_UP).toPlainString();
        if (s.length() <= length) return " ".repeat(length - s.length()) + s;
      }
      return "*".repeat(Math.max(length, 0));
    });
  }
}
