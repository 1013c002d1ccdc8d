package SylaVik;

/** Writes and reads integers of 1 to 8 bytes in a byte order. */
interface BufferCodec {
	void encode(long value, byte[] data, int offset, int length);

	long decode(byte[] data, int offset, int length);
}
