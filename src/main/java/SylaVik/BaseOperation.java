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
	/** The info's outputs of the SSL status (sslOutputsXml under the name the operations use). */
	static String outputsXml = sslOutputsXml;
}
