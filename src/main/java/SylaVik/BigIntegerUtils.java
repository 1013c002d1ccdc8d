/*
 * Helpers for random bytes, unsigned BigInteger bytes and key size checks against lists of
 * SizeRange.
 */
package SylaVik;

import java.math.BigInteger;

/** BigInteger and key size helpers. */
class BigIntegerUtils {
	static byte[] randomBytes(int count) {
		return SecureRandomSource.nextBytes(count);
	}

	/** Magnitude bytes without a sign byte. */
	static byte[] toUnsignedBytes(BigInteger value) {
		// toByteArray adds a leading zero byte when the top bit is set, so 255 gives 00 FF and is
		// returned as FF; a value that is a single zero byte is kept as it is.
		byte[] b = value.toByteArray();
		if (b.length > 1 && b[0] == 0) {
			byte[] r = new byte[b.length - 1];
			System.arraycopy(b, 1, r, 0, r.length);
			return r;
		}
		return b;
	}

	static boolean isValidKeySize(SizeRange[] ranges, int bits) {
		return SizeRange.contains(ranges, bits);
	}

	static void rejectKeySize(SizeRange[] ranges) throws CryptoException {
		throw new CryptoException("Specified key is not a valid size for this algorithm.");
	}
}
