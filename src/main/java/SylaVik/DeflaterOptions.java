package SylaVik;

/** Options of a compressing stream. */
public class DeflaterOptions {
	/** Size of the output buffer in bytes. */
	public int bufferSize = 8192;
}
