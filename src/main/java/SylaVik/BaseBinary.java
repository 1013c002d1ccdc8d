/*
 * Cloneable base whose clone is Object's shallow field-by-field copy.
 */
package SylaVik;

/** Cloneable value base. */
public class BaseBinary implements Cloneable {
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
