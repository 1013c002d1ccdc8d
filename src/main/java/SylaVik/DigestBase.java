/*
 * Runs Bouncy Castle's SHA-512 compression over a chaining value held in state rather than in
 * H1..H8. Subclasses can therefore start from another IV and emit a shorter digest. processBlock
 * swaps state in and out around the compression. doFinal writes the first digestSize/8 bytes of
 * state big-endian and then starts over from initState.
 */
package SylaVik;

import org.bouncycastle.crypto.CryptoServiceProperties;
import org.bouncycastle.crypto.constraints.DefaultServiceProperties;
import org.bouncycastle.crypto.digests.LongDigest;
import org.bouncycastle.util.Memoable;

/**
 * SHA-512 family digest: Bouncy Castle's SHA-512 compression over the chaining value in
 * state, which subclasses may start from another IV; digestSize bits of it are output.
 */
public abstract class DigestBase extends LongDigest implements Cloneable {
	protected long[] state = new long[8];
	protected int digestSize = 512;

	/**
	 * Clears the buffered input and counters, then loads the SHA-512 initial hash value.
	 */
	public void initState() throws DigestException {
		super.reset();
		state[0] = 0x6a09e667f3bcc908L;
		state[1] = 0xbb67ae8584caa73bL;
		state[2] = 0x3c6ef372fe94f82bL;
		state[3] = 0xa54ff53a5f1d36f1L;
		state[4] = 0x510e527fade682d1L;
		state[5] = 0x9b05688c2b3e6c1fL;
		state[6] = 0x1f83d9abfb41bd6bL;
		state[7] = 0x5be0cd19137e2179L;
	}

	@Override
	protected void processBlock() {
		H1 = state[0]; H2 = state[1]; H3 = state[2]; H4 = state[3];
		H5 = state[4]; H6 = state[5]; H7 = state[6]; H8 = state[7];
		// H1..H8 are loaded from state before the compression and saved back after it, so state is
		// the only chaining value kept between blocks.
		super.processBlock();
		state[0] = H1; state[1] = H2; state[2] = H3; state[3] = H4;
		state[4] = H5; state[5] = H6; state[6] = H7; state[7] = H8;
	}

	@Override
	public int doFinal(byte[] out, int offset) {
		finish();
		int size = getDigestSize();
		for (int i = 0; i < size; i++)
			out[offset + i] = (byte) (state[i / 8] >>> (56 - 8 * (i % 8)));
		// Re-initializing after output lets the same object hash the next message.
		initState();
		return size;
	}

	/** Digest of the data added so far and of data; the digest starts again. */
	public byte[] digest(byte[] data) {
		update(data, 0, data.length);
		byte[] out = new byte[getDigestSize()];
		doFinal(out, 0);
		return out;
	}

	@Override
	public void reset() {
		// state is null only while the superclass constructor runs, before field initializers. So
		// LongDigest's own reset handles that call.
		if (state == null)
			super.reset();
		else
			initState();
	}

	@Override
	public int getDigestSize() {
		return digestSize / 8;
	}

	@Override
	public String getAlgorithmName() {
		return "SHA-" + digestSize;
	}

	public void copyStateTo(DigestBase target) {
		target.copyIn(this);
		// copyIn brings the buffered bytes and counters. The chaining value and output size are
		// copied separately.
		System.arraycopy(state, 0, target.state, 0, 8);
		target.digestSize = digestSize;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public Memoable copy() {
		try {
			return (Memoable) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void reset(Memoable other) {
		((DigestBase) other).copyStateTo(this);
	}

	@Override
	public byte[] getEncodedState() {
		throw new UnsupportedOperationException("Encoded state is not supported.");
	}

	@Override
	protected CryptoServiceProperties cryptoServiceProperties() {
		// The security strength is half the digest size: 256 bits for SHA-512.
		return new DefaultServiceProperties(getAlgorithmName(), digestSize / 2, null, purpose);
	}
}
