package SylaVik;

import java.util.zip.CRC32;

/** CRC-32 (as in gzip and zip), computed by the JDK. */
public class Checksum extends CRC32 implements ChecksumAlgorithm {
	public byte[] toBytes() {
		long value = getValue();
		return new byte[] { (byte)(value >> 24), (byte)(value >> 16), (byte)(value >> 8), (byte)value };
	}
}
