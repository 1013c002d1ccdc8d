/*
 * Derives key bytes with PBKDF2 on Bouncy Castle. The setters fill in the HMAC name, the output
 * length in bits, the password, the salt and the iteration count, and doFinal picks a digest from
 * the name and runs the derivation. Every setting stays on the instance after doFinal, so the same
 * generator can derive again after one value changes.
 */
package SylaVik;

import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.util.DigestFactory;

/** PBKDF2 (RFC 2898) on Bouncy Castle, with HMAC over the hash named in the digest name (e.g. HMACSHA256). */
class HmacGenerator {
	private String digest = "HMACSHA1";
	private int keyLength = 160;
	private byte[] key = new byte[0];
	private byte[] salt = new byte[0];
	private int iterations = 1;

	void setDigest(String digest) {
		this.digest = digest;
	}

	void setKeyLength(int bits) {
		keyLength = bits;
	}

	void setKey(byte[] password) {
		// The caller's array is stored by reference, not copied, so later changes to it reach the
		// next doFinal.
		key = password;
	}

	void setSalt(byte[] salt) {
		// A null salt becomes an empty array, so init always receives an array.
		this.salt = salt == null ? new byte[0] : salt;
	}

	void setIterations(int iterations) {
		this.iterations = iterations;
	}

	byte[] doFinal() throws CryptoException {
		// The name is upper-cased, "HMAC" is removed, the rest goes through RandomSource.jdkName
		// and hyphens are then dropped; only the six hyphen-free names below are accepted.
		String hash = RandomSource.jdkName(digest.toUpperCase().replace("HMAC", "")).replace("-", "");
		org.bouncycastle.crypto.Digest d;
		switch (hash) {
			case "MD5": d = DigestFactory.createMD5(); break;
			case "SHA1": d = DigestFactory.createSHA1(); break;
			case "SHA224": d = DigestFactory.createSHA224(); break;
			case "SHA256": d = DigestFactory.createSHA256(); break;
			case "SHA384": d = DigestFactory.createSHA384(); break;
			case "SHA512": d = DigestFactory.createSHA512(); break;
			default: throw new CryptoException(227, "Unsupported HMAC algorithm: " + digest);
		}
		PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(d);
		generator.init(key, salt, iterations);
		// keyLength counts bits, so the default 160 yields a 20-byte key.
		return ((KeyParameter) generator.generateDerivedParameters(keyLength)).getKey();
	}
}
