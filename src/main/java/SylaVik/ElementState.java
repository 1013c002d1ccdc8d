/*
 * Mutable per-element state holder; every field starts unset, and position starts at -1.
 */
package SylaVik;

class ElementState {

	int position = -1;

	String name = null;

	String value = null;

	boolean found = false;

	String key = null;

	String text = null;

	boolean closed = false;

	boolean skip = false;
}
