/*
 * Cloneable base; clone returns Object's shallow copy of the instance.
 */
package SylaVik;

/** Cloneable value base. */
public class BaseValue implements Cloneable {
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
