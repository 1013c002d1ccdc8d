package SylaVik;

/** A function the data source evaluates itself (SOQL aggregates and date functions): name, result type, argument counts. */
public class FunctionDefinition {
	public final String name;
	public final String type;
	public final int minArgs;
	public final int maxArgs;
	/** Usable in grouped queries (false only for CONVERTCURRENCY). */
	public final boolean groupable;

	public FunctionDefinition(String name, String type, int minArgs, int maxArgs, boolean groupable) {
		this.name = name;
		this.type = type;
		this.minArgs = minArgs;
		this.maxArgs = maxArgs;
		this.groupable = groupable;
	}
}
