package SylaVik;

/** Base of the provider's services. */
public abstract class ServiceBase {
}
