package SylaVik;

/** Named properties. */
public interface PropertyBag {
	String getProperty(String name);
}
