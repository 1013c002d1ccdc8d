/*
 * Encrypts or decrypts the first 8 bytes of data in place. The bytes are read as two little-endian
 * ints, put through three FeistelRound passes with three key schedules, and written back in the
 * same byte order. Decryption runs the passes in reverse order with the keys reversed.
 */
package SylaVik;

public class BlockCipherHelper extends BaseCipher {

    static void encryptBlock(byte[] data, int[] key1, int[] key2, int[] key3) {
        int[] s = new int[2];
        int pos = 0;

        for (int i = 0; i < 2; i++) {
            // Bytes are signed, so each one is masked after shifting, or 0x80 would become
            // 0xFFFFFF80. For example, bytes 01 02 03 04 give 0x04030201. data must hold at least
            // 8 bytes.
            s[i] = data[pos++] & 0xff | data[pos++] << 8 & 0xff00 | data[pos++] << 16 & 0xff0000 | data[pos++] << 24 &
                    0xff000000;
        }

        FeistelRound.forward(s, key1);
        FeistelRound.backward(s, key2);
        FeistelRound.forward(s, key3);

        pos = 0;

        for (int i2 = 0; i2 < 2; i2++) {
            data[pos++] = (byte) s[i2];
            data[pos++] = (byte) (s[i2] >>> 8);
            data[pos++] = (byte) (s[i2] >>> 16);
            data[pos++] = (byte) (s[i2] >>> 24);
        }
    }

    static void decryptBlock(byte[] data, int[] key1, int[] key2, int[] key3) {
        int[] s = new int[2];
        int pos = 0;

        for (int i = 0; i < 2; i++) {
            s[i] = data[pos++] & 0xff | data[pos++] << 8 & 0xff00 | data[pos++] << 16 & 0xff0000 | data[pos++] << 24 &
                    0xff000000;
        }

        // The order is key3, key2, key1: encryptBlock's sequence mirrored.
        FeistelRound.backward(s, key3);
        FeistelRound.forward(s, key2);
        FeistelRound.backward(s, key1);

        pos = 0;

        for (int i2 = 0; i2 < 2; i2++) {
            data[pos++] = (byte) s[i2];
            data[pos++] = (byte) (s[i2] >>> 8);
            data[pos++] = (byte) (s[i2] >>> 16);
            data[pos++] = (byte) (s[i2] >>> 24);
        }
    }
}
