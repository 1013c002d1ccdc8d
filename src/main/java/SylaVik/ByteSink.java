package SylaVik;

/** Receives bytes as they are decoded. */
interface ByteSink {
	void write(byte[] data, int offset, int length);
}
