package SylaVik;

/** Key exchange parameters: the key size in bits. */
class KeyExchangeParams {
	int keySize;

	KeyExchangeParams(int keySize) {
		this.keySize = keySize;
	}

	int getKeySize() {
		return keySize;
	}
}
