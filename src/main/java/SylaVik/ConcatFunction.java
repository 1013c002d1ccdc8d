package SylaVik;

/** CONCAT(string_value1, string_value2 [, string_valueN]): the values joined; NULL counts as empty. */
public class ConcatFunction extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    StringBuilder sb = new StringBuilder();
    for (String a : count(args, 2, -1))
      sb.append(a == null ? "" : a);
    return sb.toString();
  }
}
