/*
 * Decrypts for CipherBlockBase with two Bouncy Castle engines that share one key: forward is set
 * up to encrypt and backward to decrypt. The base class handles the mode and padding, and calls
 * processBlock to transform block in place.
 */
package SylaVik;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/** Decrypting transform over Bouncy Castle block engines (AES unless given); OFB and CFB run the forward cipher. */
class DecryptingTransform extends CipherBlockBase {
	private final org.bouncycastle.crypto.BlockCipher forward;
	private final org.bouncycastle.crypto.BlockCipher backward;

	DecryptingTransform(byte[] key, byte[] iv, int mode, int padding) {
		this(AESEngine.newInstance(), AESEngine.newInstance(), key, iv, mode, padding);
	}

	DecryptingTransform(org.bouncycastle.crypto.BlockCipher forward, org.bouncycastle.crypto.BlockCipher backward,
			byte[] key, byte[] iv, int mode, int padding) {
		// The block size of forward is used for both size arguments, so backward is assumed to
		// have the same block size.
		super(iv, forward.getBlockSize(), forward.getBlockSize(), mode, padding);
		forward.init(true, new KeyParameter(key));
		backward.init(false, new KeyParameter(key));
		this.forward = forward;
		this.backward = backward;
	}

	@Override
	protected void processBlock() {
		(mode == 3 || mode == 4 ? forward : backward).processBlock(block, 0, block, 0);
	}
}
