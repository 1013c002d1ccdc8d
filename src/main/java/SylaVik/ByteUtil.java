/*
 * A single helper that copies length bytes from offset into a new array.
 */
package SylaVik;

/** Byte array helpers. */
public class ByteUtil {
	public static byte[] copyRange(byte[] data, int offset, int length) {
		return java.util.Arrays.copyOfRange(data, offset, offset + length);
	}
}
