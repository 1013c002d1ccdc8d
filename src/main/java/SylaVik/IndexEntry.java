package SylaVik;

/** An entry of an {@link IndexedHolder}. */
public class IndexEntry {
}
