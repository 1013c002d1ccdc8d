/*
 * Hashes a byte array in one call. Names go through RandomSource.jdkName, and any failure becomes
 * a CryptoException with code 227.
 */
package SylaVik;

import java.security.MessageDigest;

/** One-shot digests by name (MD5, SHA1, SHA256, ...). */
class DigestUtil {
	static byte[] digest(String algorithm, byte[] data) {
		try {
			return MessageDigest.getInstance(RandomSource.jdkName(algorithm)).digest(data);
		} catch (Exception e) {
			throw new CryptoException(e, 227, "Unsupported hash algorithm: " + algorithm);
		}
	}
}
