/*
 * Blowfish decrypting transform built on two BouncyCastle Blowfish engines; the constructor passes
 * mode before padding.
 */
package SylaVik;

import org.bouncycastle.crypto.engines.BlowfishEngine;

/** Blowfish decrypting transform. */
class BlowfishDecryptor extends DecryptingTransform {
	BlowfishDecryptor(byte[] key, byte[] iv, int padding, int mode) {
		super(new BlowfishEngine(), new BlowfishEngine(), key, iv, mode, padding);
	}
}
