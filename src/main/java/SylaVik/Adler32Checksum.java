/*
 * Computes an Adler-32 checksum over the bytes fed through update; toBytes returns the result
 * big-endian.
 */
package SylaVik;

public class Adler32Checksum implements ChecksumAlgorithm {
   int modulus = 65521;
   int sum1 = 1;
   int sum2 = 0;

   public void update(byte[] data, int offset, int length) {
      for(int i = offset; i < offset + length; ++i) {
         // Masking with 255 adds each byte as unsigned, so byte -1 counts as 255.
         this.sum1 = (this.sum1 + (data[i] & 255)) % this.modulus;
         this.sum2 = (this.sum2 + this.sum1) % this.modulus;
      }

   }

   public long getValue() {
      // sum2 fills the high 16 bits and sum1 the low 16.
      return ((long)this.sum2 << 16) + this.sum1;
   }

   public byte[] toBytes() {
      long value = this.getValue();
      byte[] bytes = new byte[4];

      for(int i = 0; i < 4; ++i) {
         bytes[i] = (byte)(value >> 24 - 8 * i & 255L);
      }

      return bytes;
   }
}
