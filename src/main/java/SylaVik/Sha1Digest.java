package SylaVik;

/** HMAC-SHA1 (DigestMac). */
class Sha1Digest extends DigestMac {
	Sha1Digest(byte[] key) throws CryptoException {
		super("SHA1", key);
	}
}
