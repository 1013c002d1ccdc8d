package SylaVik;

import java.util.List;

/** What is logged of a query: its text, its parameters and when it started. */
public class QueryTrace {
	public final Command command;
	public final List parameters;
	public final long started = System.currentTimeMillis();

	public QueryTrace(Command command, List parameters) {
		this.command = command;
		this.parameters = parameters;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder(command == null ? "" : command.getText());
		for (Object p : parameters == null ? java.util.Collections.emptyList() : parameters) {
			QueryParameter qp = (QueryParameter) p;
			sb.append(" [").append(qp.name).append("=").append(qp.value).append("]");
		}
		return sb.toString();
	}
}
