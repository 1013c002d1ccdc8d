package SylaVik;

/** Shared byte array constants. */
class ByteArrays {
	static final byte[] EMPTY = new byte[0];
}
