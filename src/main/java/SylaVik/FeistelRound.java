package SylaVik;

import org.bouncycastle.crypto.engines.DESEngine;

/**
 * DES on Bouncy Castle's engine: 32-word key schedules (encryption order) and the rounds.
 * forward/backward take the block as two little-endian words, as BlockCipherHelper keeps it.
 */
class FeistelRound extends DESEngine {
	private static final FeistelRound DES = new FeistelRound();

	static void expandKey(byte[] key, int offset, int[] schedule) {
		byte[] part = new byte[8];
		System.arraycopy(key, offset, part, 0, 8);
		System.arraycopy(DES.generateWorkingKey(true, part), 0, schedule, 0, 32);
	}

	/** Encrypts one 8-byte block in place. */
	static void transformBlock(byte[] block, int[] schedule) {
		DES.desFunc(schedule, block, 0, block, 0);
	}

	static void forward(int[] s, int[] schedule) {
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++)
			b[i] = (byte) (s[i / 4] >>> (8 * (i % 4)));
		DES.desFunc(schedule, b, 0, b, 0);
		for (int i = 0; i < 2; i++)
			s[i] = b[4 * i] & 0xff | (b[4 * i + 1] & 0xff) << 8 | (b[4 * i + 2] & 0xff) << 16 | (b[4 * i + 3] & 0xff) << 24;
	}

	/** Decrypts: the rounds run with the subkey pairs in reverse order. */
	static void backward(int[] s, int[] schedule) {
		int[] reversed = new int[32];
		for (int i = 0; i < 16; i++) {
			reversed[2 * i] = schedule[30 - 2 * i];
			reversed[2 * i + 1] = schedule[31 - 2 * i];
		}
		forward(s, reversed);
	}
}
