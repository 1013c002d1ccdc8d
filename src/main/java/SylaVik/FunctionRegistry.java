package SylaVik;

import java.util.Hashtable;

/** The functions registered as evaluated by the data source (SalesforceSettings registers them); others are the driver's formulas. */
public class FunctionRegistry {
	private static final Hashtable<String, FunctionDefinition> FUNCTIONS = new Hashtable<>();

	public static void register(FunctionDefinition function) {
		FUNCTIONS.put(function.name.toUpperCase(), function);
	}

	public static FunctionDefinition get(String name) {
		return FUNCTIONS.get(name.toUpperCase());
	}

	/** True when the data source evaluates the formula (it goes into the query as it is). */
	public boolean isAggregate(FormulaField formula) {
		return get(formula.name) != null;
	}

	public boolean hasAlias(FormulaField formula) {
		return formula.alias != null && formula.alias.length() > 0;
	}
}
