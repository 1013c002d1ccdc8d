/*
 * Binds DigestMac to SHA256 with an optional base key, null when omitted.
 */
package SylaVik;

public class Sha256Hmac extends DigestMac {
    public Sha256Hmac() throws CryptoException {
        this((byte[]) null);
    }
  
    public Sha256Hmac(byte[] byBaseKey) throws CryptoException {
        super(  "SHA256", byBaseKey );
    }
}
