package SylaVik;

/** Runs the SOQL of the query input; one output row per record, its fields under sf:. */
public class ExecuteSoqlCommand extends BaseOperation implements OperationInfo {
	public String getInfo() {
		return "<rsb:info desc='Executes a SOQL query.'><ns prefix='sf' name='http://www.vendor.example/ns?SfOps/v1/'/>"
				+ "<input name='query' required='true'/><input name='batchsize'/><output name='*'/></rsb:info>";
	}

	public void execute(ConnectorContext ctx) throws ConnectorException {
		// called from a schema file, it has the connection's session (or login) only through its settings
		if (ctx.getService("language.service") != null) SessionConfigurer.applyConnectionSettings(ctx, ctx.getInput());
		executeAction(ctx, "query", null);
	}
}
