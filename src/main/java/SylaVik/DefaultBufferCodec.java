/*
 * Writes and reads fixed-length integers, most significant byte first.
 */
package SylaVik;

/** Big-endian (network order) integers. */
class DefaultBufferCodec implements BufferCodec {
	public void encode(long value, byte[] data, int offset, int length) {
		// Fills from the last byte backward, shifting 8 bits each step. For example, 0x1234 with
		// length 2 gives 0x12, 0x34.
		for (int i = length - 1; i >= 0; i--) {
			data[offset + i] = (byte)value;
			value >>= 8;
		}
	}

	public long decode(byte[] data, int offset, int length) {
		long value = 0;
		// Masking with 255 stops negative bytes from sign-extending. A length over 8 shifts the
		// first bytes out.
		for (int i = 0; i < length; i++)
			value = (value << 8) | (data[offset + i] & 255);
		return value;
	}
}
