package SylaVik;

/** PI(): the constant value of PI. */
public class PiFunction extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return math(args, 0, 0, d -> Math.PI);
  }
}
