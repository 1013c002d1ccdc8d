package SylaVik;

/** What a result set is described for: the connection (InternalConnection) that made it. */
public interface DescriptionOptions {
}
