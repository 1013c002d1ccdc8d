/*
 * Keeps the key and IV of a symmetric algorithm and passes them to the subclass's createEncryptor
 * or createDecryptor. The no-argument factories read them through getKey and getIv, which fill an
 * unset value with random bytes, keySize or ivSize bits divided by 8. Setters and getters clone
 * the arrays, so callers do not share the stored buffer.
 */
package SylaVik;

/**
 * Settings of a symmetric algorithm (legal sizes, mode, padding, key and IV) and the
 * factory of its transforms. Modes and paddings are those of BlockModeBase.
 */
public abstract class CipherSpec {
	protected SizeRange[] keySizes = new SizeRange[0];
	protected SizeRange[] blockSizes = new SizeRange[0];
	protected int blockSize;
	protected int ivSize;
	protected int keySize;
	protected int padding;
	protected int cipherMode;
	protected byte[] key;
	protected byte[] iv;

	public abstract CryptoTransform createEncryptor(byte[] key, byte[] iv) throws DigestException;

	public abstract CryptoTransform createDecryptor(byte[] key, byte[] iv) throws DigestException;

	public CryptoTransform createEncryptor() throws DigestException {
		return createEncryptor(getKey(), getIv());
	}

	public CryptoTransform createDecryptor() throws DigestException {
		return createDecryptor(getKey(), getIv());
	}

	protected SizeRange[] keyRanges() {
		return keySizes;
	}

	public void generateKey() throws DigestException {
		// keySize is in bits, so 128 asks for 16 bytes, and the result still passes setKey's size
		// check.
		setKey(SecureRandomSource.nextBytes(keySize / 8));
	}

	public void generateIv() throws DigestException {
		setIv(SecureRandomSource.nextBytes(ivSize / 8));
	}

	public void setKey(byte[] key) throws DigestException {
		// Sizes are compared in bits: a 24-byte key is checked as 192 against keyRanges(), which
		// subclasses may override.
		if (key == null || !SizeRange.contains(keyRanges(), key.length * 8))
			throw new DigestException(228, "Specified key is not a valid size for this algorithm.");
		this.key = key.clone();
		keySize = key.length * 8;
	}

	public byte[] getKey() throws DigestException {
		if (key == null)
			generateKey();
		return key.clone();
	}

	public void setIv(byte[] iv) throws DigestException {
		this.iv = iv.clone();
	}

	public byte[] getIv() throws DigestException {
		if (iv == null)
			generateIv();
		return iv.clone();
	}

	public void setMode(int mode) {
		cipherMode = mode;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}
}
