package SylaVik;

/**
 * Op salesforceadoListTables (SYS_TABLES.RSD): the objects of describeGlobal ({@link ListObjectsCommand}, run
 * with the connection's settings), one output row each.
 */
public class ListTablesCommand extends OperationBase implements OperationInfo, ResultHandler {
	private ConnectorContext context;

	public String getHelp() {
		return "";
	}

	public void execute(ConnectorContext context) throws ConnectorException {
		this.context = context;
		initialize(context);
		((OperationRunner) context).run(new ListObjectsCommand(), this.inputs, this);
	}

	public void handleRow(ResultRow row) throws ConnectorException {
		String name = row.getValue("tablename");
		context.setOutput("Id", name);
		context.setOutput("TableName", name);
		context.setOutput("SchemaName", "Salesforce");
		context.setOutput("CatalogName", "DataCatalog");
		context.setOutput("Type", "TABLE");
		context.pushItem(name, name);
	}
}
