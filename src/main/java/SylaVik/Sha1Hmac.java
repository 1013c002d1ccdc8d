/*
 * HMAC with SHA-1: passes "SHA1" and the key to DigestMac.
 */
package SylaVik;

/** HMAC-SHA1 (DigestMac). */
class Sha1Hmac extends DigestMac {
	Sha1Hmac(byte[] key) throws CryptoException {
		super("SHA1", key);
	}
}
