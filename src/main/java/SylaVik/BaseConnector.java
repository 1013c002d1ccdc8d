package SylaVik;

import java.util.Vector;

/** Base of the SOAP operations: the state of the last exchange. */
public abstract class BaseConnector {
	protected InputContext context;
	protected InputContext inputContext;
	protected Vector cookies = new Vector();
	protected String headers = "";
	protected String response = "";
	protected String status = "";

	/** The info's outputs of the SSL status (SalesforceConnector.sslOutputsXml under the names the operations use). */
	static String outputsXml = SalesforceConnector.sslOutputsXml, infoSuffix = outputsXml, infoFooter = outputsXml,
			additionalInfo = outputsXml;

	/** Clears the state of the last exchange; keepCookies keeps the cookies. */
	protected void initialize(boolean keepCookies) {
		if (!keepCookies) cookies = new Vector();
		headers = "";
		response = "";
		status = "";
	}
}
