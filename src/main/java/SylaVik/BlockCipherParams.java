/*
 * Holds the legal key and block sizes, feedback size and mode that block cipher subclasses fill
 * in, and gives the key sizes as the CipherSpec key ranges.
 */
package SylaVik;

/** CipherSpec under the field names of its block cipher subclasses. */
public abstract class BlockCipherParams extends CipherSpec {
	/**
	 * Subclasses replace these empty arrays; keyRanges returns the key list as it stands.
	 */
	protected SizeRange[] legalKeySizes = new SizeRange[0];
	protected SizeRange[] legalBlockSizes = new SizeRange[0];
	protected int feedbackSize;
	protected int mode;

	@Override
	public abstract BlockTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException;

	@Override
	public abstract BlockTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException;

	@Override
	protected SizeRange[] keyRanges() {
		return legalKeySizes;
	}

	@Override
	public void setMode(int mode) {
		this.mode = mode;
	}
}
