package SylaVik;

import java.util.List;

/** The mode, command and parameters of the query a connection runs, and the cache read locks it holds. */
public class ExecutionPolicy {
	public final int mode;
	public final Command command;
	public final List<QueryParameter> parameters;
	public final InternalConnection connection;
	private boolean locked;

	public ExecutionPolicy(int mode, Command command, List<QueryParameter> parameters, InternalConnection connection) {
		this.mode = mode;
		this.command = command;
		this.parameters = parameters;
		this.connection = connection;
		// A policy starts holding its read locks; releaseLocks is one-way, nothing sets them
		// again.
		this.locked = true;
	}

	public boolean isLocked() {
		return locked;
	}

	/** The query no longer reads from the cache. */
	public void releaseLocks() {
		locked = false;
	}
}
