package SylaVik;

/** What a result set is described for: the connection (Connection2) that made it. */
public interface DescriptionOptions {
}
