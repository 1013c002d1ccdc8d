package SylaVik;

import java.security.GeneralSecurityException;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** HMAC with the named hash (MD5, SHA1, SHA256, ...) on the JDK's Mac; a null key gives a random 64-byte key. */
public class DigestMac {
	private final Mac mac;

	public DigestMac(String algorithm, byte[] key) throws CryptoException {
		String name = "Hmac" + RandomSource.jdkName(algorithm).replace("-", "");
		if (key == null)
			key = SecureRandomSource.nextBytes(64);
		try {
			mac = Mac.getInstance(name);
			// an empty key pads to the same block as one zero byte
			mac.init(new SecretKeySpec(key.length == 0 ? new byte[1] : key, name));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new CryptoException(e, 227, "Unsupported HMAC algorithm: " + algorithm);
		}
	}

	public int getDigestBits() {
		return mac.getMacLength() * 8;
	}

	public byte[] compute(byte[] data) {
		return mac.doFinal(data);
	}
}
