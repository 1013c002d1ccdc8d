package SylaVik;

/** {@link SalesforceConnector} under the name its operations extend. */
public abstract class BaseOperation extends SalesforceConnector {
	/** The query locator and record count of the last query. */
	protected String locator;
	protected String recordCount;
	/** The context of the operation, and the SSL status and answer of its last exchange. */
	protected InputContext input;
	protected String sslStatus = "";
	protected String responseInfo = "";
	/** The session under the names the bulk operations read. */
	protected String _sessionId;
	protected String _serverUrl;

	protected void ensureSession(InputContext context) throws RsbException {
		super.ensureSession(context);
		_sessionId = sessionId;
		_serverUrl = serverUrl;
	}
}
