package SylaVik;

/** HMAC-MD5 (DigestMac). */
class Md5Digest extends DigestMac {
	Md5Digest(byte[] key) throws CryptoException {
		super("MD5", key);
	}
}
