package SylaVik;

/** A function the query path evaluates on a row (SCOPE_IDENTITY()). */
public abstract class ScalarFunction extends FunctionDefinition {
  protected ScalarFunction(String name, String type, int minArgs, int maxArgs) {
    super(name, type, minArgs, maxArgs, false);
  }

  public abstract String getIdentity(JsonRecord row, FunctionContext ctx, String[] params, String[] paramTypes) throws RsbException;
}
