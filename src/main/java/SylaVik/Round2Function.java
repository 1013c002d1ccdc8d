package SylaVik;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** ROUND(numeric_expression, length [, function]): rounded to length places (left of the point when negative); truncated when function is not 0. */
public class Round2Function extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return text(args, 2, 3, a -> {
      BigDecimal b = new BigDecimal(Double.toString(number(a[0])));
      try {
        b = new BigDecimal(a[0].trim());
      } catch (NumberFormatException e) {
      }
      int length = integer(a[1]);
      b = b.setScale(length, a.length > 2 && number(a[2]) != 0 ? RoundingMode.DOWN : RoundingMode.HALF_UP);
      return (length < 0 ? b.setScale(0) : b).toPlainString();
    });
  }
}
