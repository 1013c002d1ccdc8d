/*
 * A base class whose clone is public, so subclasses can be copied.
 */
package SylaVik;

/** A cloneable item. */
public class ItemBase implements Cloneable {
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
