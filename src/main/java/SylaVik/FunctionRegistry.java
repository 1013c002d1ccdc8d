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
}
