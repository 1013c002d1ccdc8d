package SylaVik;

/** {@link SalesforceConnector} under the name its operations extend. */
public abstract class BaseOperation extends SalesforceConnector {
	/** The query locator and record count of the last query. */
	protected String locator;
	protected String recordCount;
}
