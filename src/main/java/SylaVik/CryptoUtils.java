/*
 * Static RSA and DSA helpers that take raw key components as byte arrays. RSA runs on JDK Cipher,
 * Signature and KeyFactory, and every GeneralSecurityException is rethrown as CryptoException code
 * 227 with the cause kept. Keys are rebuilt from their components on each call. Signing and
 * verifying both go through prepare, so a hash name maps to the same algorithm and input on both
 * sides.
 */
package SylaVik;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import javax.crypto.Cipher;

/**
 * RSA (PKCS#1 v1.5, on the JDK) and DSA (DsaSigner, signature r||s) operations on key
 * components, and digest helpers. "MD5SHA1" signs MD5(data)||SHA1(data) without DigestInfo.
 */
class CryptoUtils {
	static Object createEngine(String name) throws CryptoException {
		// The name is compared case-insensitively; any name other than RSA throws code 227.
		if (!"RSA".equalsIgnoreCase(name))
			throw new CryptoException(227, "Unsupported engine: " + name);
		return new RsaEngine();
	}

	static void initEngine(RsaEngine engine, int bits) {
		// Only records the size in bits on the engine; nothing else is set up here.
		engine.keySize = bits;
	}

	static byte[] finishDigest(Digest digest) {
		return digest.finish();
	}

	private static BigInteger big(byte[] b) {
		// Signum 1 reads the bytes as an unsigned big-endian magnitude, so a component whose first
		// byte has the top bit set is not taken as negative.
		return new BigInteger(1, b);
	}

	private static PublicKey rsaPublic(RsaKeyParams k) throws GeneralSecurityException {
		return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(big(k.modulus), big(k.publicExponent)));
	}

	private static PrivateKey rsaPrivate(RsaKeyParams k) throws GeneralSecurityException {
		KeyFactory f = KeyFactory.getInstance("RSA");
		// Without primeP a plain modulus and private exponent key is built; with it the CRT spec
		// is used, which reads all eight components.
		if (k.primeP == null)
			return f.generatePrivate(new RSAPrivateKeySpec(big(k.modulus), big(k.privateExponent)));
		return f.generatePrivate(new RSAPrivateCrtKeySpec(big(k.modulus), big(k.publicExponent), big(k.privateExponent),
				big(k.primeP), big(k.primeQ), big(k.primeExponentP), big(k.primeExponentQ), big(k.crtCoefficient)));
	}

	private static byte[] rsa(int mode, Key key, byte[] data, boolean oaep) throws GeneralSecurityException {
		// oaep picks OAEP with SHA-1 and MGF1, otherwise PKCS#1 v1.5; rsaEncrypt always passes
		// false, so only decryption can use OAEP.
		Cipher c = Cipher.getInstance(oaep ? "RSA/ECB/OAEPWithSHA-1AndMGF1Padding" : "RSA/ECB/PKCS1Padding");
		c.init(mode, key);
		return c.doFinal(data);
	}

	static byte[] rsaEncrypt(RsaKeyParams key, byte[] data) throws CryptoException {
		try {
			return rsa(Cipher.ENCRYPT_MODE, rsaPublic(key), data, false);
		} catch (GeneralSecurityException e) {
			throw new CryptoException(e, 227, "RSA encryption failed: " + e.getMessage());
		}
	}

	static byte[] rsaDecrypt(RsaKeyParams key, byte[] data, boolean oaep) throws CryptoException {
		try {
			return rsa(Cipher.DECRYPT_MODE, rsaPrivate(key), data, oaep);
		} catch (GeneralSecurityException e) {
			throw new CryptoException(e, 227, "RSA decryption failed: " + e.getMessage());
		}
	}

	/** The signature algorithm and the bytes it is given for a hash name. */
	private static Object[] prepare(byte[] data, String hash) throws GeneralSecurityException {
		// MD5SHA1 yields 16 + 20 = 36 digest bytes that NONEwithRSA signs as they are; any other
		// name is mapped by RandomSource.jdkName with dashes removed, so a name mapped to SHA-256
		// becomes SHA256withRSA, which hashes the data itself.
		if ("MD5SHA1".equalsIgnoreCase(hash))
			return new Object[] { "NONEwithRSA", TlsUtils.concat(MessageDigest.getInstance("MD5").digest(data),
					MessageDigest.getInstance("SHA-1").digest(data)) };
		return new Object[] { RandomSource.jdkName(hash).replace("-", "") + "withRSA", data };
	}

	static byte[] signRsa(RsaKeyParams key, byte[] data, String hash) throws CryptoException {
		try {
			Object[] p = prepare(data, hash);
			// p[0] is the JDK algorithm name and p[1] the bytes to feed it, both from prepare.
			Signature s = Signature.getInstance((String) p[0]);
			s.initSign(rsaPrivate(key));
			s.update((byte[]) p[1]);
			return s.sign();
		} catch (GeneralSecurityException e) {
			throw new CryptoException(e, 227, "RSA signing failed: " + e.getMessage());
		}
	}

	static boolean verifyRsa(RsaKeyParams key, byte[] signature, byte[] data, String hash) throws CryptoException {
		try {
			Object[] p = prepare(data, hash);
			Signature s = Signature.getInstance((String) p[0]);
			s.initVerify(rsaPublic(key));
			s.update((byte[]) p[1]);
			return s.verify(signature);
		} catch (GeneralSecurityException e) {
			throw new CryptoException(e, 227, "RSA verification failed: " + e.getMessage());
		}
	}

	private static DsaSigner dsa(DsaKeyParams key) throws CryptoException {
		// Copies p, q, g, y and x into DsaParameters field by field; a new signer is built for
		// every call.
		DsaParameters p = new DsaParameters();
		p.prime = key.p;
		p.subprime = key.q;
		p.generator = key.g;
		p.publicKey = key.y;
		p.privateKey = key.x;
		DsaSigner signer = new DsaSigner();
		signer.setParameters(p);
		return signer;
	}

	/** DSA with SHA-1 (the only hash DsaSigner uses). */
	static byte[] signDsa(DsaKeyParams key, byte[] data, String hash) throws CryptoException {
		return dsa(key).signMessage(data);
	}

	static boolean verifyDsa(DsaKeyParams key, byte[] signature, byte[] data, String hash) throws CryptoException {
		return dsa(key).verifyMessage(data, signature);
	}
}
