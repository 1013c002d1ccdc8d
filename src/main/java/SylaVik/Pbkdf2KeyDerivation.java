/*
 * Derives key and IV bytes from a password and a salt. A digest name containing "hmac" hands the
 * work to HmacGenerator. Any other digest builds blocks, each hashing the previous block, the
 * password and the salt, and joins the blocks until enough bytes exist. derive makes one request
 * for both outputs and splits the result, filling secret first.
 */
package SylaVik;

public class Pbkdf2KeyDerivation {

    private static byte[] EMPTY_BYTES = new byte[0];

    private String digestName = "MD5";
    private String password = "";
    private byte[] salt = new byte[0];

    public void setPassword(String pw) {
        this.password = pw;
    }

    public void setSalt(byte[] salt) {
        this.salt = salt;
    }

    public void derive(int iterations, byte[] secret, byte[] iv, boolean prependSaltOfZeroBytes) throws
            CryptoException {
        // Example: a 16-byte secret and an 8-byte iv request 24 bytes; secret gets bytes 0-15 and
        // iv gets bytes 16-23. A null array takes no bytes.
        int requestedLength = 0;
        if (secret != null) {
            requestedLength += secret.length;
        }
        if (iv != null) {
            requestedLength += iv.length;
        }
        byte[] keyVect = deriveKey(iterations, digestName, password, salt, requestedLength, prependSaltOfZeroBytes);
        int pos = 0;
        if (secret != null) {
            System.arraycopy(keyVect, pos, secret, 0, secret.length);
            pos += secret.length;
        }
        if (iv != null) {
            System.arraycopy(keyVect, pos, iv, 0, iv.length);
            pos += iv.length;
        }
    }

    public static byte[] deriveKey(int iterations, String digestName, String password, byte[] salt, int requestedLength,
                                   boolean prependSaltOfZeroBytes) throws CryptoException {
        // The test is a case-insensitive substring check, so any name containing "hmac" takes this
        // branch; the key length is passed in bits.
        if (digestName.toLowerCase().indexOf("hmac") >= 0) {
            HmacGenerator hmac = new HmacGenerator();

            hmac.setDigest(digestName);
            hmac.setKeyLength(requestedLength * 8);
            hmac.setKey(StringSplitter.toBytes(password));
            hmac.setSalt(salt);
            hmac.setIterations(iterations);

            return hmac.doFinal();
        }
        RandomSource digest = SecureRandomSource.createDigest(digestName);
        byte[] secretVect = EMPTY_BYTES;
        // A null or empty password adds no bytes, and a null salt is treated as empty.
        if (password != null && password.length() > 0) {
            secretVect = StringSplitter.toBytes(password);
        }
        if (salt == null) {
            salt = EMPTY_BYTES;
        }
        byte[] keyVect = new byte[requestedLength];
        byte[] hash = EMPTY_BYTES;
        int count = 0;
        int pos = 0;
        int producedBytes = 0;
        // The flag only decides whether the previous block goes before or after the password; the
        // salt always comes last. The first block has no previous bytes.
        while (producedBytes < keyVect.length) {
            digest.reset();
            if (!prependSaltOfZeroBytes) {
                digest.update(hash, 0, hash.length, hash, 0);
            }
            digest.update(secretVect, 0, secretVect.length, secretVect, 0);
            if (prependSaltOfZeroBytes) {
                digest.update(hash, 0, hash.length, hash, 0);
            }
            digest.update(salt, 0, salt.length);
            hash = SecureRandomSource.finish(digest);
            // With iterations of 1 or less, the single hash stands; each extra iteration rehashes
            // that hash alone.
            for (int i = 1; i < iterations; i++) {
                digest.reset();
                hash = digest.digest(hash);
            }
            // Example: MD5 gives 16 bytes per block, so 24 requested bytes take all 16 bytes of
            // the first block and 8 of the second. A request of 0 skips the loop and returns an
            // empty array.
            while (producedBytes < keyVect.length && pos < hash.length) {
                keyVect[producedBytes++] = hash[pos++];
            }
            count++;
            pos = 0;
        }
        return keyVect;
    }
}
