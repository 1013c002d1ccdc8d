package SylaVik;

/** GETDELETED of SYS_DATA.RSD: {@link GetDeletedOperation} under its registry name, with the connection's settings. */
public class GetDeletedCommand extends GetDeletedOperation {
	public void execute5(ConnectorContext context) throws ConnectorException {
		SessionConfigurer.applyConnectionSettings(context, context.getInput());
		super.execute5(context);
	}
}
