/*
 * Encrypts for BlockModeBase with one Bouncy Castle engine, keyed once for encryption. The base
 * class applies the mode and padding and calls processBlock for each block it needs transformed.
 */
package SylaVik;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/** Encrypting transform over a Bouncy Castle block engine (AES unless one is given). */
class EncryptingTransform extends BlockModeBase {
	private final org.bouncycastle.crypto.BlockCipher engine;

	EncryptingTransform(byte[] key, byte[] iv, int mode, int padding) {
		this(AESEngine.newInstance(), key, iv, mode, padding);
	}

	EncryptingTransform(org.bouncycastle.crypto.BlockCipher engine, byte[] key, byte[] iv, int mode, int padding) {
		super(iv, engine.getBlockSize(), engine.getBlockSize(), mode, padding);
		engine.init(true, new KeyParameter(key));
		this.engine = engine;
	}

	@Override
	protected void processBlock() {
		// Transforms block in place, with input and output at offset 0 of the same array.
		engine.processBlock(block, 0, block, 0);
	}
}
