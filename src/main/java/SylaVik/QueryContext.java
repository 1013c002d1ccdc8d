package SylaVik;

import java.util.List;

/** Per-query context: the command, its parameters and the functions the data source evaluates itself. */
public class QueryContext {
	public final Command command;
	public final List parameters;
	public final FunctionRegistry formulas = new FunctionRegistry();

	public QueryContext(Command command, List parameters) {
		this.command = command;
		this.parameters = parameters;
	}
}
