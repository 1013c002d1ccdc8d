package SylaVik;

/** Base of the request options. */
public abstract class AbstractOptions implements Cloneable {
}
