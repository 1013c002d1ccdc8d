package SylaVik;

import java.util.Hashtable;

/** The SOQL functions Salesforce evaluates itself, by upper-case name. */
public class FunctionRegistry {
  private static final Hashtable<String, FunctionDefinition> functions = new Hashtable<>();

  public static void register(FunctionDefinition f) {
    functions.put(f.name.toUpperCase(), f);
  }

  public static FunctionDefinition get(String name) {
    return functions.get(name.toUpperCase());
  }

  /** True when Salesforce evaluates the formula itself (it goes into the SOQL as it is). */
  public boolean isAggregate(FormulaField formula) {
    return get(formula.name) != null;
  }

  public boolean hasAlias(FormulaField formula) {
    return formula.alias != null && formula.alias.length() > 0;
  }
}
