package SylaVik;

import java.security.SecureRandom;

/** RandomSource hashing with SHA-1 unless named otherwise, and the static helpers of the family. */
public class SecureRandomSource extends RandomSource {
	private static final SecureRandom RANDOM = new SecureRandom();

	public SecureRandomSource() {
		super("SHA1");
	}

	public SecureRandomSource(String algorithm) {
		super(algorithm);
	}

	static RandomSource createDigest(String algorithm) {
		return new SecureRandomSource(algorithm);
	}

	static byte[] finish(RandomSource digest) {
		return digest.finish();
	}

	static byte[] nextBytes(int count) {
		byte[] b = new byte[count];
		RANDOM.nextBytes(b);
		return b;
	}
}
