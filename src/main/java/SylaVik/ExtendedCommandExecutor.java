package SylaVik;

/** Runs a statement outside SQL (Command.getExtendedStatement); the provider has none, so it refuses it. */
public class ExtendedCommandExecutor {
	private final InternalConnection connection;
	private final Command command;

	public ExtendedCommandExecutor(InternalConnection connection, Command command) {
		this.connection = connection;
		this.command = command;
	}

	public JdbcResultSetBase execute() throws Exception {
		connection.log("Extended statement: [" + command.getText() + "].", 2);
		// Always throws after logging at level 2; no result set is ever returned.
		throw ErrorFactory.create("ExecutionException", "The statement [{0}] is not supported.", new Object[] { command.getText() });
	}
}
