package SylaVik;

/** The schema operations' work: the columns of a table, from the connection's description of it. */
public class SchemaOperations {
	/** Outputs one row per column of the table input (the connection given is the current one). */
	public static void getColumns(SchemaOperationBase op, ConnectorContext context, String connection) throws ConnectorException {
		JsonRecord inputs = new JsonRecord();
		inputs.copyFrom(context.getInput());
		inputs.set("tableName", context.getInput("table"));
		((ConnectorExecutor) context).executeOperation(new GetColumnsCommand(), inputs);
	}
}
