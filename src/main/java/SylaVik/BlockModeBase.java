/*
 * Runs block cipher modes and final padding around a one-block hook that transforms the inherited
 * block array in place. The ECB, CBC, OFB and CFB loops copy data into block, call processBlock
 * and chain through register, while streamMode transforms hand whole ranges to transform() through
 * cipherBuffer. register carries the chaining value and used counts the keystream bytes spent in
 * the current block, so both persist across calls on one instance. transformFinal adds or strips
 * padding and, for mode 5, takes the bytes still pending.
 */
package SylaVik;

import java.util.Arrays;

/**
 * Block cipher modes over a one-block hook (processBlock, or its other names transformBlock
 * and cipherBlock) that transforms block in place. Modes: 1 CBC, 2 ECB, 3 OFB, 4 CFB,
 * 5 CTS (its last blocks are run as CBC, without ciphertext stealing). Padding: 1 none, 2 PKCS7, 3 zeros, 4 ANSI X.923, 5 ISO 10126.
 * Stream transforms (streamMode) transform cipherBuffer in the transform() hook.
 * This base is the encrypting side; CipherBlockBase is the decrypting side.
 */
abstract class BlockModeBase extends BlockCipherBase implements BlockTransform {
	protected boolean encrypting = true;
	protected byte[] buffer;
	protected byte[] cipherBuffer = new byte[0];
	protected int blockMode;
	protected boolean keySet, ivSet, hasKey, hasIv, keyReady, ivReady, cipherReady, initialized, keyed;
	protected boolean canEncrypt, canDecrypt, canTransformMultipleBlocks, canReuseTransform;
	protected boolean streamMode, noPadOnEncrypt, noPadOnDecrypt;
	private byte[] register;
	private byte[] keystream;
	private int used;

	/**
	 * register starts as the IV, cut or zero-filled to blockSize; used = blockSize makes the first
	 * OFB or CFB byte produce a fresh keystream block.
	 */
	protected BlockModeBase(byte[] iv, int blockSize, int feedbackSize, int mode, int padding) {
		super(iv, blockSize, feedbackSize, mode, padding);
		buffer = block;
		blockMode = mode;
		register = new byte[blockSize];
		if (iv != null)
			System.arraycopy(iv, 0, register, 0, Math.min(iv.length, blockSize));
		keystream = new byte[blockSize];
		used = blockSize;
	}

	/**
	 * Both hooks are empty here, so a subclass overrides whichever one it implements; processBlock
	 * runs them in this order.
	 */
	protected void processBlock() throws Exception {
		transformBlock();
		cipherBlock();
	}

	protected void transformBlock() throws Exception {
	}

	protected void cipherBlock() throws Exception {
	}

	protected void transform() throws Exception {
	}

	@Override
	public int transform(byte[] input, int offset, int length, byte[] output, int outputOffset) throws Exception {
		// Once streamMode is seen, the inherited streaming flag stays set, and transformFinal
		// checks it.
		streaming |= streamMode;
		return super.transform(input, offset, length, output, outputOffset);
	}

	/** ECB. */
	@Override
	protected void encryptEcb(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
		for (int i = 0; i < len; i += blockSize) {
			System.arraycopy(in, off + i, block, 0, blockSize);
			processBlock();
			System.arraycopy(block, 0, out, outOff + i, blockSize);
		}
	}

	/** CBC. */
	@Override
	protected void decryptEcb(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
		for (int i = 0; i < len; i += blockSize) {
			if (encrypting) {
				for (int j = 0; j < blockSize; j++)
					block[j] = (byte) (in[off + i + j] ^ register[j]);
				processBlock();
				System.arraycopy(block, 0, register, 0, blockSize);
				System.arraycopy(block, 0, out, outOff + i, blockSize);
			} else {
				// The ciphertext block is copied before processBlock overwrites block, and it
				// becomes the chaining value for the next block.
				byte[] c = Arrays.copyOfRange(in, off + i, off + i + blockSize);
				System.arraycopy(c, 0, block, 0, blockSize);
				processBlock();
				for (int j = 0; j < blockSize; j++)
					out[outOff + i + j] = (byte) (block[j] ^ register[j]);
				register = c;
			}
		}
	}

	/** OFB. */
	@Override
	protected void encryptCbc(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
		for (int i = 0; i < len; i++) {
			// A new keystream block is made only after all blockSize bytes of the last one are
			// used; the encrypted register is itself the next input, so OFB runs the same way in
			// both directions.
			if (used == blockSize) {
				System.arraycopy(register, 0, block, 0, blockSize);
				processBlock();
				System.arraycopy(block, 0, register, 0, blockSize);
				used = 0;
			}
			out[outOff + i] = (byte) (in[off + i] ^ register[used++]);
		}
	}

	/** CFB with full-block feedback. */
	@Override
	protected void decryptCbc(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
		for (int i = 0; i < len; i++) {
			// Ciphertext bytes go back into register one at a time: the output when encrypting and
			// the input when decrypting, so both sides chain on ciphertext.
			if (used == blockSize) {
				System.arraycopy(register, 0, block, 0, blockSize);
				processBlock();
				System.arraycopy(block, 0, keystream, 0, blockSize);
				used = 0;
			}
			byte c = in[off + i];
			out[outOff + i] = (byte) (c ^ keystream[used]);
			register[used++] = encrypting ? out[outOff + i] : c;
		}
	}

	@Override
	protected void processStream(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
		// transform() works on this copy in place, and only len bytes are copied back.
		cipherBuffer = Arrays.copyOfRange(in, off, off + len);
		transform();
		System.arraycopy(cipherBuffer, 0, out, outOff, len);
	}

	/** Transforms the last part of the data, adding or removing the padding. */
	@Override
	public byte[] transformFinal(byte[] in, int off, int len) throws Exception {
		// OFB, CFB and stream transforms need no block alignment, so the last bytes go straight
		// through transform with no padding.
		if (streamMode || streaming || mode == 3 || mode == 4) {
			byte[] out = new byte[len];
			transform(in, off, len, out, 0);
			return out;
		}
		if (mode == 5) {
			// Mode 5 puts the pending bytes in front and clears them, then runs as CBC.
			byte[] all = new byte[pendingLength + len];
			System.arraycopy(pending, 0, all, 0, pendingLength);
			System.arraycopy(in, off, all, pendingLength, len);
			pendingLength = 0;
			in = all;
			off = 0;
			len = all.length;
		}
		int process = mode == 5 ? 1 : mode;
		if (encrypting && !noPadOnEncrypt && padding != 1) {
			// With blockSize 8, len 13 gives pad 3 and len 16 gives a full block of 8, which zero
			// padding alone turns into 0.
			int pad = blockSize - len % blockSize;
			if (padding == 3 && pad == blockSize)
				pad = 0;
			byte[] data = Arrays.copyOf(Arrays.copyOfRange(in, off, off + len), len + pad);
			if (padding == 5) {
				byte[] random = new byte[pad];
				new java.security.SecureRandom().nextBytes(random);
				System.arraycopy(random, 0, data, len, pad);
			}
			// PKCS7 fills every pad byte with the count; ANSI X.923 keeps the zeros from copyOf
			// and ISO 10126 keeps the random bytes, and both end in the count.
			if (padding == 2)
				Arrays.fill(data, len, len + pad, (byte) pad);
			else if (padding != 3)
				data[data.length - 1] = (byte) pad;
			in = data;
			off = 0;
			len = data.length;
		}
		// Without padding, or when decrypting, the data must already be whole blocks.
		if (len % blockSize != 0)
			throw new CryptoException(445, "Length of the data to transform is not a multiple of the block size.");
		byte[] out = new byte[len];
		// The mode is switched only for this call and restored in finally, even when the cipher
		// throws.
		int saved = mode;
		mode = process;
		try {
			processBytes(in, off, len, out, 0);
		} finally {
			mode = saved;
		}
		// Only PKCS7 checks every pad byte; X.923 and ISO 10126 read just the last byte, and zero
		// padding is never removed. A last byte of 0 or above blockSize fails.
		if (!encrypting && !noPadOnDecrypt && (padding == 2 || padding == 4 || padding == 5) && len > 0) {
			int pad = out[len - 1] & 0xff;
			if (pad == 0 || pad > blockSize)
				throw new CryptoException(446, "Padding is invalid and cannot be removed.");
			if (padding == 2)
				for (int i = len - pad; i < len; i++)
					if ((out[i] & 0xff) != pad)
						throw new CryptoException(446, "Padding is invalid and cannot be removed.");
			out = Arrays.copyOf(out, len - pad);
		}
		return out;
	}
}
