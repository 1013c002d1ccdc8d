/*
 * Maps algorithm names to engines. The four get methods wrap the JCE factory of the same kind and
 * turn a GeneralSecurityException into a DigestException with code 227. The create methods build
 * this library's own hash, HMAC, random and block-cipher objects. Of the symmetric algorithms,
 * only AES (or Rijndael) and Blowfish are recognized.
 */
package SylaVik;

import java.security.GeneralSecurityException;
import java.security.Signature;
import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;

/** The built-in crypto provider: JCE engines and this library's algorithms. */
class DefaultCryptoProvider extends CryptoProvider {
	private static DigestException unsupported(String name, Exception e) {
		return new DigestException(e, 227, "Unsupported algorithm: " + name);
	}

	@Override
	public CipherEngine getCipher(String name) throws DigestException {
		try {
			// The name goes to Cipher.getInstance as given, so it may be a full transformation
			// such as "AES/CBC/PKCS5Padding".
			return new CipherEngine(Cipher.getInstance(name));
		} catch (GeneralSecurityException e) {
			throw unsupported(name, e);
		}
	}

	@Override
	public MacEngine getMac(String name) throws DigestException {
		try {
			return new MacEngine(Mac.getInstance(name));
		} catch (GeneralSecurityException e) {
			throw unsupported(name, e);
		}
	}

	@Override
	public KeyAgreementEngine getKeyAgreement(String name) throws DigestException {
		try {
			return new KeyAgreementEngine(KeyAgreement.getInstance(name));
		} catch (GeneralSecurityException e) {
			throw unsupported(name, e);
		}
	}

	@Override
	public SignatureEngine getSignature(String name) throws DigestException {
		try {
			return new SignatureEngine(Signature.getInstance(name));
		} catch (GeneralSecurityException e) {
			throw unsupported(name, e);
		}
	}

	@Override
	public String getName() {
		return "/n software Default Crypto Provider";
	}

	@Override
	public RandomSource createHashAlgorithm(String algorithm) throws CryptoException {
		return SecureRandomSource.createDigest(algorithm);
	}

	/** HMAC named HMACSHA256, HMACMD5 and so on. */
	@Override
	public DigestMac createKeyedHashAlgorithm(String algorithm) throws CryptoException {
		// "HmacSHA256" becomes "SHA256". The null key makes DigestMac use a random 64-byte key.
		return new DigestMac(algorithm.toUpperCase().replace("HMAC", ""), null);
	}

	@Override
	public RandomSource createRandomNumberGenerator(String algorithm) throws CryptoException {
		// The algorithm name is ignored, so every request gets the same kind of generator.
		return new SecureRandomSource2();
	}

	@Override
	public CipherSpec createSymmetricAlgorithm(String algorithm) throws CryptoException {
		// The match ignores case: "aes", "AES" and "rijndael" all give a BlockCipherSpec.
		if (algorithm.equalsIgnoreCase("AES") || algorithm.equalsIgnoreCase("Rijndael"))
			return new BlockCipherSpec();
		if (algorithm.equalsIgnoreCase("Blowfish"))
			return new BlowfishSpec();
		throw new CryptoException("Unsupported symmetric algorithm: " + algorithm);
	}
}
