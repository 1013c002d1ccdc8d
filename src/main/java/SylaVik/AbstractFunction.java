package SylaVik;

/** Base of the attribute functions: {@code [attr | name(args)]} on the value, null when the attribute is absent. */
public abstract class AbstractFunction {
  public abstract String evaluate(String value, String[] args) throws RsbException;
}
