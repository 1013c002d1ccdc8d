package SylaVik;

/** {@link SalesforceConnector} under the name its operations extend. */
public abstract class BaseOperation extends SalesforceConnector {
}
