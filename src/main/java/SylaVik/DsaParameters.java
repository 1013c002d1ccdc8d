package SylaVik;

/** DSA domain parameters and keys as unsigned big-endian bytes. */
public class DsaParameters {
	public byte[] prime;
	public byte[] subprime;
	public byte[] generator;
	public byte[] publicKey;
	public byte[] privateKey;
}
