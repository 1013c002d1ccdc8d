/*
 * Sets default parameters for a cipher with 128-bit blocks and makes keys, IVs and transforms from
 * them.
 */
package SylaVik;

public class BlockCipherSpec extends BlockCipherParams {
    public BlockCipherSpec() {
        // Keys may be 128, 192 or 256 bits, in steps of 64; the block size is fixed at 128.
        legalKeySizes = new KeySizeRange[] { new KeySizeRange(128, 256, 64) };
        legalBlockSizes = new KeySizeRange[] { new KeySizeRange(128, 128, 0) };
        feedbackSize = 128;
        blockSize = 128;
        keySize = 256;
        mode = 1;
        padding = 1;
    }

    @Override
    public void generateKey() throws CryptoException {
        // The key length in bytes is keySize / 8, so the default of 256 gives 32 random bytes; the
        // IV likewise uses blockSize / 8 = 16.
        setKey(SecureRandomSource.nextBytes(keySize / 8));
    }

    @Override
    public void generateIv() throws CryptoException {
        setIv(SecureRandomSource.nextBytes(blockSize / 8));
    }

    @Override
    public BlockTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException {
        // Mode and padding are read when the transform is built, so later changes affect only
        // transforms built after them.
        return new EncryptingTransform(key, iv, mode, padding);
    }

    @Override
    public BlockTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException {
        return new DecryptingTransform(key, iv, mode, padding);
    }
}
