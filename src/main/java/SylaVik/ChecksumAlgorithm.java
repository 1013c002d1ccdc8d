package SylaVik;

/** A running checksum over byte ranges (Adler-32, CRC-32). */
public interface ChecksumAlgorithm {
	void update(byte[] data, int offset, int length);

	long getValue();

	byte[] toBytes();
}
