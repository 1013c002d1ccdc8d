/*
 * Adapts a java.util Iterator to SimpleIterator by forwarding hasNext and next, so
 * end-of-iteration behaviour is the wrapped iterator's.
 */
package SylaVik;

import java.util.Iterator;

/** A {@link SimpleIterator} over a java.util iterator. */
public class CollectionIterator implements SimpleIterator {
	private final Iterator iterator;

	public CollectionIterator(Iterator iterator) {
		this.iterator = iterator;
	}

	public boolean hasNext() {
		return iterator.hasNext();
	}

	public Object next() {
		return iterator.next();
	}
}
