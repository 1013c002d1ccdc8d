/*
 * Enciphers and deciphers one 8-byte block in place as two big-endian words, using four key words
 * and a round count chosen by the caller.
 */
package SylaVik;

public class XteaCipher extends BlockCipher
{

  private static int readBigEndianInt(byte[] buf, int ofs)
  {
    // Each byte is masked so its sign extension cannot spill into the others; e.g. bytes 12 34 56
    // 78 hex read as 0x12345678.
    return buf[ofs] << 24 & 0xff000000 |
           buf[ofs + 1] << 16 & 0xff0000 |
           buf[ofs + 2] << 8 & 65280 |
           buf[ofs + 3] & 255;
  } // readBigEndianInt


  private static void writeBigEndianInt(int i, byte buf[], int ofs)
  {
    buf[ofs] = (byte)(i >>> 24);
    buf[ofs + 1] = (byte)(i >>> 16);
    buf[ofs + 2] = (byte)(i >>> 8);
    buf[ofs + 3] = (byte)i;
  } // writeBigEndianInt


  /**
   * Reads the first 16 bytes of vec as four key words; ret must hold at least four.
   */
  static void loadKeyWords(byte[] vec, int ret[])
  {
    for( int i = 0; i < 4; i++ ) {
      ret[i] = readBigEndianInt(vec, i * 4);
    }

  } // loadKeyWords

  /* Encipher a single block.  */
  static void encipher(byte[] v, int[] k, int rounds)
  {
    int i = -1640531527;
    int sum = 0;

    int v0 = readBigEndianInt(v, 0);
    int v1 = readBigEndianInt(v, 4);

    for (int round = 0; round < rounds; round++) {
      sum += i;
      // Addition binds tighter than xor, so each step xors (v1 << 4) + k[0], v1 + sum and (v1 >>>
      // 5) + k[1].
      v0 += (v1 << 4) + k[0] ^ v1 + (sum) ^ (v1 >>> 5) + k[1];
      v1 += (v0 << 4) + k[2] ^ v0 + sum ^ (v0 >>> 5) + k[3];
    }

    writeBigEndianInt(v0, v, 0);
    writeBigEndianInt(v1, v, 4);
  }

  /* Decipher a single block; the sum starts at its value after the last round.  */
  static void decipher(byte[] v, int[] k, int rounds)
  {
    int i = -1640531527;
    int sum = rounds == 32 ? -957401312 : rounds * i;

    int v0 = readBigEndianInt(v, 0);
    int v1 = readBigEndianInt(v, 4);

    // Rounds run backwards, undoing v1 before v0 with the same sum each forward round used.
    while (rounds-- > 0) {
      v1 -= (v0 << 4) + k[2] ^ v0 + sum ^ (v0 >>> 5) + k[3];
      v0 -= (v1 << 4) + k[0] ^ v1 + sum ^ (v1 >>> 5) + k[1];
      sum -= i;
    }

    writeBigEndianInt(v0, v, 0);
    writeBigEndianInt(v1, v, 4);
  }

}
