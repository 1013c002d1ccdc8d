/*
 * Blowfish encrypting transform on one BouncyCastle engine; the constructor passes mode before
 * padding to its base.
 */
package SylaVik;

import org.bouncycastle.crypto.engines.BlowfishEngine;

/** Blowfish encrypting transform. */
class BlowfishEncryptor extends EncryptingTransform {
	BlowfishEncryptor(byte[] key, byte[] iv, int padding, int mode) {
		super(new BlowfishEngine(), key, iv, mode, padding);
	}
}
