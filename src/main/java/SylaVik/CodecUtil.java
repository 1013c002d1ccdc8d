package SylaVik;

/** Byte array helpers. */
class CodecUtil {
	static byte[] copyRange(byte[] b, int offset, int length) {
		byte[] r = new byte[length];
		System.arraycopy(b, offset, r, 0, length);
		return r;
	}
}
