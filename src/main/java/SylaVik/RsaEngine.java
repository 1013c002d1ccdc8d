/*
 * Generates an RSA key pair through the JDK's KeyPairGenerator at keySize bits and copies its
 * parts into an RsaKeyParams as unsigned big-endian bytes, filling the private and CRT fields only
 * when includePrivate is true.
 */
package SylaVik;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;

/** RSA key generation on the JDK. */
class RsaEngine {
	int keySize = 2048;

	/** A new key pair; the private parts only when asked for. */
	RsaKeyParams generateKey(boolean includePrivate) throws CryptoException {
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(keySize);
			// The private CRT key also carries the modulus and public exponent, so the public key
			// of the pair is never read.
			RSAPrivateCrtKey k = (RSAPrivateCrtKey) g.generateKeyPair().getPrivate();
			RsaKeyParams p = new RsaKeyParams();
			p.modulus = bytes(k.getModulus());
			p.publicExponent = bytes(k.getPublicExponent());
			if (includePrivate) {
				p.privateExponent = bytes(k.getPrivateExponent());
				p.primeP = bytes(k.getPrimeP());
				p.primeQ = bytes(k.getPrimeQ());
				p.primeExponentP = bytes(k.getPrimeExponentP());
				p.primeExponentQ = bytes(k.getPrimeExponentQ());
				p.crtCoefficient = bytes(k.getCrtCoefficient());
			}
			return p;
		} catch (java.security.GeneralSecurityException e) {
			// A NoSuchAlgorithmException from getInstance arrives here as a
			// GeneralSecurityException.
			throw new CryptoException(e, 227, "Could not generate the RSA key.");
		}
	}

	private static byte[] bytes(BigInteger v) {
		return BigIntegerUtils.toUnsignedBytes(v);
	}
}
