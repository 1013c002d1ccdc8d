package SylaVik;

/** LEN(string_expression): the number of characters, without trailing spaces. */
public class LenFunction extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return text(args, 1, 1, a -> "" + a[0].replaceAll(" +$", "").length());
  }
}
