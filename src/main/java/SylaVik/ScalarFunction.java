package SylaVik;

/** A function the query path evaluates on a row (SCOPE_IDENTITY()). */
public abstract class ScalarFunction {
  public final String name, type;
  public final int minArgs, maxArgs;

  protected ScalarFunction(String name, String type, int minArgs, int maxArgs) {
    this.name = name;
    this.type = type;
    this.minArgs = minArgs;
    this.maxArgs = maxArgs;
  }

  public abstract String getIdentity(JsonRecord row, FunctionContext ctx, String[] params, String[] paramTypes) throws RsbException;
}
