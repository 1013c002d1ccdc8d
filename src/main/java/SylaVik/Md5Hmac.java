/*
 * Binds DigestMac to the MD5 digest, so callers pass only the key.
 */
package SylaVik;

/** HMAC-MD5 (DigestMac). */
class Md5Hmac extends DigestMac {
	Md5Hmac(byte[] key) throws CryptoException {
		super("MD5", key);
	}
}
