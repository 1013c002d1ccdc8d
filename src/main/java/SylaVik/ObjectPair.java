/*
 * Holds two untyped objects; both fields are public and mutable, so the getters only read them.
 */
package SylaVik;

/** Two objects held together. */
public class ObjectPair {
	public Object first;
	public Object second;

	public ObjectPair(Object first, Object second) {
		this.first = first;
		this.second = second;
	}

	public Object getFirst() {
		return first;
	}

	public Object getSecond() {
		return second;
	}
}
