/*
 * Describes a cipher with an 8-byte block and keys of 1 to 448 bits, defaulting to a 128-bit key
 * and a 64-bit IV, and passes key, IV, padding and mode to BlowfishEncryptor or BlowfishDecryptor.
 */
package SylaVik;

public class BlowfishSpec extends CipherSpec
{
  
  public BlowfishSpec()
  {
    this.keySizes = new SizeRange[] {
        new SizeRange(1, 448, 1)
    };

    this.blockSizes = new SizeRange[]{

        // blowfish has fixed 8 byte block size == 64 bits
        new SizeRange(64, 64, 0)
    };

    this.blockSize = 64;
    this.ivSize = 64;
    this.keySize = 128;
    this.padding = 1;
    this.cipherMode = 1;
  }


  @Override
  public CryptoTransform createEncryptor(byte[] key, byte[] iv) throws DigestException
  {
    return new BlowfishEncryptor(key, iv, this.padding, this.cipherMode);
  }


  @Override
  public CryptoTransform createDecryptor(byte[] key, byte[] iv) throws DigestException
  {
    return new BlowfishDecryptor(key, iv, this.padding, this.cipherMode);
  }


  @Override
  public void generateKey() throws DigestException
  {
    // keySize is in bits, so the default 128 yields 16 random bytes; ivSize 64 likewise yields 8.
    byte[] key = SecureRandomSource.nextBytes(this.keySize/8);
    setKey(key);
  }


  @Override
  public void generateIv() throws DigestException
  {
    byte[] IV = SecureRandomSource.nextBytes(this.ivSize/8);
    setIv(IV);
  }


  @Override
  public void setKey(byte[] key) throws DigestException
  {
    super.setKey(key);
  }
}
// end BlowfishSpec
