package SylaVik;

/**
 * The tables (Salesforce objects) of SYS_TABLES.RSD: {@link ListObjectsCommand} under its registry
 * name, with the connection's settings as inputs.
 */
public class ListTablesCommand extends ListObjectsCommand {
	public void execute(ConnectorContext context) throws ConnectorException {
		SessionConfigurer.applyConnectionSettings(context, context.getInput());
		super.execute(context);
	}
}
