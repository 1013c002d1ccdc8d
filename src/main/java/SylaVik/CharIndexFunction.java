package SylaVik;

/** CHARINDEX(expressionToFind, expressionToSearch [, start_location]): the 1-based position of the first match, ignoring case, or 0. */
public class CharIndexFunction extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return text(args, 2, 3, a -> a[0].isEmpty() ? "0"
        : "" + (a[1].toLowerCase().indexOf(a[0].toLowerCase(), a.length > 2 ? Math.max(integer(a[2]) - 1, 0) : 0) + 1));
  }
}
