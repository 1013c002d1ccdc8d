package SylaVik;

import java.util.Random;

/** RAND([seed]): a pseudo-random float from 0 to 1; the same seed gives the same value. */
public class Rand2Function extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return math(args, 0, 1, d -> d.length > 0 ? new Random((long) d[0]).nextDouble() : Math.random());
  }
}
