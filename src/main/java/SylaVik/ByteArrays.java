/*
 * A shared empty array plus copy helpers; copy turns null into EMPTY instead of failing.
 */
package SylaVik;

/** Shared byte array constants. */
class ByteArrays {
	static final byte[] EMPTY = new byte[0];

	static byte[] copy(byte[] b) {
		return b == null ? EMPTY : b.clone();
	}

	static byte[] copyRange(byte[] b, int offset, int length) {
		return java.util.Arrays.copyOfRange(b, offset, offset + length);
	}
}
