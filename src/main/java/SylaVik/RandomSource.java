package SylaVik;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * A hash (MessageDigest) and a random source: the hash calls reset/update/digest/hash,
 * the random calls fillRandom/fillBytes.
 */
public class RandomSource {
	protected MessageDigest md;
	private SecureRandom random;

	public RandomSource() {
	}

	public RandomSource(String algorithm) {
		try {
			md = MessageDigest.getInstance(jdkName(algorithm));
		} catch (NoSuchAlgorithmException e) {
			throw new CryptoException(e, 227, "Unsupported hash algorithm: " + algorithm);
		}
	}

	/** JDK name of a hash: SHA1 is SHA-1, SHA256 is SHA-256, and so on. */
	static String jdkName(String algorithm) {
		String name = algorithm.toUpperCase().replace("-", "");
		return name.startsWith("SHA") && !name.startsWith("SHA3") ? "SHA-" + name.substring(3) : name;
	}

	public void reset() {
		md.reset();
	}

	public void update(byte[] b, int off, int len) {
		md.update(b, off, len);
	}

	/** Hashes the range and copies it to the output, like .NET TransformBlock. */
	public int update(byte[] b, int off, int len, byte[] out, int outOff) {
		md.update(b, off, len);
		if (out != null && (out != b || outOff != off))
			System.arraycopy(b, off, out, outOff, len);
		return len;
	}

	/** Hash of what was added and of b; the hash starts again. */
	public byte[] digest(byte[] b) {
		md.update(b);
		return md.digest();
	}

	public byte[] hash(byte[] b) {
		md.reset();
		return digest(b);
	}

	public byte[] hashRange(byte[] b, int off, int len) {
		md.reset();
		md.update(b, off, len);
		return md.digest();
	}

	public byte[] finish() {
		return md.digest();
	}

	public void fillRandom(byte[] b) {
		if (random == null)
			random = new SecureRandom();
		random.nextBytes(b);
	}

	public void fillBytes(byte[] b) {
		fillRandom(b);
	}
}
