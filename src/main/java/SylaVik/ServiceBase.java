package SylaVik;

/** Base of the service classes (SalesforceBase); it adds nothing. */
public abstract class ServiceBase {
}
