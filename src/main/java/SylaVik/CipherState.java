package SylaVik;

/** Keys of one direction of a TLS connection and its cipher suite. */
class CipherState {
	CipherSuite cipherSuite = new CipherSuite();
	byte[] key;
	byte[] iv;

	boolean isReady() {
		return key != null;
	}

	void setKeyAndIv(byte[] key, byte[] iv) throws CryptoException {
		this.key = key;
		this.iv = iv;
	}

	void setKey(byte[] key) throws CryptoException {
		this.key = key;
	}
}
