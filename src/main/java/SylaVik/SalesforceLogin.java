package SylaVik;

/** The SOAP login of a connection: session id, server URL and when the session expires (epoch ms). */
public class SalesforceLogin extends SalesforceConnector {
	public String expiration = "";

	public void login(InputContext context, JsonRecord settings, int timeoutMinutes) throws RsbException {
		InputContext ctx = new InputContext(settings);
		ctx.services = context.services;
		login(ctx);
		expiration = Long.toString(System.currentTimeMillis() + timeoutMinutes * 60000L);
	}
}
