package SylaVik;

/** A SQL function the driver knows: its name, result type, argument counts, and whether SOQL evaluates it in an aggregate query. */
public class FunctionDefinition {
  public final String name, returnType;
  public final int minArgs, maxArgs;
  public final boolean aggregate;

  public FunctionDefinition(String name, String returnType, int minArgs, int maxArgs, boolean aggregate) {
    this.name = name;
    this.returnType = returnType;
    this.minArgs = minArgs;
    this.maxArgs = maxArgs;
    this.aggregate = aggregate;
  }
}
