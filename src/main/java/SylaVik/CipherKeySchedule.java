package SylaVik;

import org.bouncycastle.crypto.engines.CAST5Engine;

/** CAST-128 on Bouncy Castle's engine: 16 masking subkeys, 16 rotation subkeys, 12 or 16 rounds. */
class CipherKeySchedule extends CAST5Engine {
	static int setupKey(byte[] key, int[] km, byte[] kr) {
		CipherKeySchedule c = new CipherKeySchedule();
		c.setKey(key);
		for (int i = 0; i < 16; i++) {
			km[i] = c._Km[i + 1];
			kr[i] = (byte) c._Kr[i + 1];
		}
		return key.length <= 10 ? 12 : 16;
	}

	static int expandKey(byte[] key, int[] km, byte[] kr) {
		return setupKey(key, km, kr);
	}

	private static CipherKeySchedule load(int[] km, byte[] kr, int rounds) {
		CipherKeySchedule c = new CipherKeySchedule();
		c.setKey(new byte[rounds == 12 ? 10 : 16]); // sets the round count
		for (int i = 0; i < 16; i++) {
			c._Km[i + 1] = km[i];
			c._Kr[i + 1] = kr[i] & 0xff;
		}
		return c;
	}

	/** Encrypts one block in place. */
	static void processBlock(byte[] block, int[] km, byte[] kr, int rounds) {
		load(km, kr, rounds).encryptBlock(block, 0, block, 0);
	}

	static void cipherBlock(byte[] block, int[] km, byte[] kr, int rounds) {
		processBlock(block, km, kr, rounds);
	}

	/** Decrypts one block in place. */
	static void processChainedBlock(byte[] block, int[] km, byte[] kr, int rounds) {
		load(km, kr, rounds).decryptBlock(block, 0, block, 0);
	}
}
