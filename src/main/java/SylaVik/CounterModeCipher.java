/*
 * Sets up a stream-mode block transform. The constructor expands the key once and zeroes a
 * two-word counter, and each transform passes the shared cipherBuffer, that key and the counter to
 * CipherEngine.processBlock.
 */
package SylaVik;

class CounterModeCipher extends BlockModeBase 
{
  private int[] expandedKey;
  private int[] counter;

  CounterModeCipher(final byte[] key, byte[] initializationVector, int mode,
      int padding)
  {
    super(initializationVector, 8, 8, mode, padding);

    this.expandedKey = CipherEngine.expandKey(key);
    this.counter = new int[2];

    this.counter[1] = this.counter[0] = 0;

    this.streamMode = true;
    // Padding is turned off for both encryption and decryption, which goes with the stream setting
    // above.
    super.noPadOnEncrypt = super.noPadOnDecrypt = true;
  }

  @Override
  protected void transform() throws Exception
  {
    CipherEngine.processBlock(cipherBuffer, this.expandedKey, this.counter);
  }
}
