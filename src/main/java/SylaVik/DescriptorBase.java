/*
 * Holds a name and a property bag. Name defaults to "" when the object is built without arguments.
 */
package SylaVik;

/** A named descriptor with its properties. */
public class DescriptorBase implements Cloneable {
	protected String name = "";
	protected PropertyBag properties;

	public DescriptorBase() {
	}

	public DescriptorBase(String name, PropertyBag properties) {
		this.name = name;
		this.properties = properties;
	}

	public String getName() {
		return name;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies the fields, so the clone shares the same PropertyBag instance.
		return super.clone();
	}
}
