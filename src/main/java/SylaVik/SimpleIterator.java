package SylaVik;

/** A forward iterator over a collection's elements. */
public interface SimpleIterator {
	/**
	 * Callers check this before each next().
	 */
	boolean hasNext();

	Object next();
}
