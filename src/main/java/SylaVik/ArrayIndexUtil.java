/*
 * Bounds check of record arrays and the error 201 raised when an index fails it.
 */
package SylaVik;

/** Index checks of record arrays. */
class ArrayIndexUtil {
	static boolean isValidIndex(Object[] entries, int index) {
		return entries != null && index >= 0 && index < entries.length;
	}

	static void reportInvalidIndex(Object[] entries) throws DigestException {
		// A null array is reported as having 0 elements.
		throw new DigestException(201, "Invalid array index (the array has " + (entries == null ? 0 : entries.length) + " elements).");
	}
}
