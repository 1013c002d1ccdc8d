package SylaVik;

/** An asymmetric algorithm: its legal key sizes and current key size in bits. */
public abstract class CryptoElement {
	protected SizeRange[] legalKeySizes = new SizeRange[0];
	protected int keySize;

	public int getKeySize() {
		return keySize;
	}
}
