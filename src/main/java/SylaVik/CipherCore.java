package SylaVik;

import org.bouncycastle.crypto.engines.XTEAEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/** TEA (variant 0, XteaCipher) or XTEA (other variants, Bouncy Castle, 32 rounds) encryption of one block. */
class CipherCore {
	static void expandKey(byte[] key, int[] keys) {
		XteaCipher.loadKeyWords(key, keys);
	}

	static void processBlock(byte[] block, int[] keys, int rounds, int variant) {
		if (variant == 0) {
			XteaCipher.encipher(block, keys, rounds);
			return;
		}
		byte[] key = new byte[16];
		for (int i = 0; i < 16; i++)
			key[i] = (byte) (keys[i / 4] >>> (24 - 8 * (i % 4)));
		XTEAEngine engine = new XTEAEngine();
		engine.init(true, new KeyParameter(key));
		engine.processBlock(block, 0, block, 0);
	}
}
