/*
 * Implements the IDEA block cipher on 8-byte blocks, held as four big-endian 16-bit words.
 * expandKey builds the 52-word encryption schedule, and invertKey derives the matching decryption
 * schedule from the same key. cryptBlock runs eight rounds plus an output step with whichever
 * schedule it is given, so one routine serves both directions. The arithmetic mixes XOR, addition
 * mod 65536 through short overflow, and multiplication mod 65537 through mulMod.
 */
package SylaVik;

public class IdeaEngine extends BlockCipher {

    private static short readShort(byte[] data, int offset) {
        return (short)(((data[offset] << 8) & 65280) | (data[offset + 1] & 255));
    }

    private static void writeShort(short value, byte[] buffer, int offset) {
        buffer[offset] = (byte)(value >>> 8);
        buffer[offset + 1] = (byte)value;
    }

    /**
     * The first keyData.length / 2 words come straight from the key. With a 16-byte key, each
     * later word joins two earlier ones, so that each group of eight is the previous group rotated
     * 25 bits. Example i = 8: (i + 1) % 8 is 1, so the high part is word 1 shifted left 9; (i + 2)
     * % 8 is 2, so the low part is word 2 shifted right 7.
     */
    static void expandKey(byte[] keyData, short[] keySchedule) {
        for (int i = 0; i < keySchedule.length; i++) {
            if (i < (keyData.length / 2)) {
                keySchedule[i] = readShort(keyData, i * 2);
            } else {
                keySchedule[i] =
                    (short)(
                    (((keySchedule[((i + 1) % 8 != 0) ? (i - 7) : (i - 15)] & 65535) << 9) | ((keySchedule[(((i + 2) % 8 < 2) ? (i - 14) : (i - 6))] & 65535) >>> 7)) &
                    65535);
            }
        }
    }

    /**
     * Fills keySchedule in reverse round order. Multiply keys become their inverses mod 65537, add
     * keys become their negatives mod 65536, and the two keys of each multiply-add step are copied
     * unchanged. In the inner rounds the two add keys swap places, with j + 2 filled before j + 1,
     * but they do not swap at j = 0. Trace: temp[0..3] fill 48..51, temp[4..5] go to 46..47, and
     * temp[6] is inverted into 42; idx reaches 52 at the end.
     */
    static void invertKey(byte[] keyData, short[] keySchedule) {
        short[] temp = new short[52];
        expandKey(keyData, temp);
        int idx = 0;
        keySchedule[48] = mulInverse(temp[idx++]);
        keySchedule[49] = (short)(-temp[idx++] & 65535);
        keySchedule[50] = (short)(-temp[idx++] & 65535);
        keySchedule[51] = mulInverse(temp[idx++]);
        for (int j = 42; j >= 0; j -= 6) {
            keySchedule[j + 4] = temp[idx++];
            keySchedule[j + 5] = temp[idx++];
            keySchedule[j] = mulInverse(temp[idx++]);
            if (j > 0) {
                keySchedule[j + 2] = (short)(-temp[idx++] & 65535);
                keySchedule[j + 1] = (short)(-temp[idx++] & 65535);
            } else {
                keySchedule[1] = (short)(-temp[idx++] & 65535);
                keySchedule[2] = (short)(-temp[idx++] & 65535);
            }
            keySchedule[j + 3] = mulInverse(temp[idx++]);
        }
    }

    static void cryptBlock(byte[] block, short[] keySchedule) {
        short a = readShort(block, 0);
        short b = readShort(block, 2);
        short c = readShort(block, 4);
        short d = readShort(block, 6);
        short t1, t2, t3;
        int idx;
        int round = 8;
        for (idx = 0; round > 0; round--) {
            a = mulMod(a, keySchedule[idx++]);
            b += keySchedule[idx++];
            c += keySchedule[idx++];
            d = mulMod(d, keySchedule[idx++]);
            // t2 and t1 form the multiply-add layer from the XORed word pairs, and their results
            // are mixed back into all four words.
            t2 = mulMod((short)(a ^ c), keySchedule[idx++]);
            t1 = mulMod((short)(((t2 + (b ^ d)) & 65535)), keySchedule[idx++]);
            t3 = (short)(t1 + t2);
            a ^= t1;
            d ^= t3;
            t3 ^= b;
            // The middle words trade places through c ^ t1 and t3, which is why the output step
            // writes c before b, undoing the last round's swap.
            b = (short)(c ^ t1);
            c = t3;
        }
        writeShort(mulMod(a, keySchedule[idx++]), block, 0);
        writeShort((short)(c + keySchedule[idx++]), block, 2);
        writeShort((short)(b + keySchedule[idx++]), block, 4);
        writeShort(mulMod(d, keySchedule[idx]), block, 6);
    }

    // Multiplication modulo 65537, where 0 stands for 65536
    private static short mulMod(short a, short b) {
        // Lowers both operands by 1 so that 65536 (stored as 0) fits in 16 bits; p then rebuilds
        // (a + 1)(b + 1) from the lowered values.
        a = (short)(((((int)a) & 65535) - 1) & 65535);
        b = (short)(((((int)b) & 65535) - 1) & 65535);
        int p = (((int)a) & 65535) * (((int)b) & 65535) + (((int)a) & 65535) + (((int)b) & 65535) + 1;
        a = (short)(p & 65535);
        b = (short)((p >>> 16) & 65535);
        // Since 65536 ≡ -1 mod 65537, the product reduces to low minus high, plus 1 when that
        // difference is not positive (65537 taken mod 65536). Example 0 × 0: p overflows int to 0,
        // giving 0 - 0 + 1 = 1, which is 65536 × 65536 mod 65537. Example 2 × 3: p = 6, so the
        // result is 6.
        return (short)(((((int)a) & 65535) - (((int)b) & 65535) + (((((int)a) & 65535) <= (((int)b) & 65535)) ? 1 : 0)) & 65535);
    }

    // Multiplicative inverse modulo 65537 using the extended Euclidean algorithm
    private static short mulInverse(short x) {
        int modulus = 65537;
        int value = x & 65535;
        int prevCoef = 0;
        int coef = 1;
        // 0 (standing for 65536) and 1 are their own inverses.
        if (value <= 1) {
            return x;
        }
        while (true) {
            int remainder = modulus % value;
            int quotient = modulus / value;
            if (remainder == 0) {
                // Example x = 2: the first step has quotient 32768 and remainder 1, making coef
                // -32768. The next remainder is 0, so 65537 is added to give 32769, and 2 × 32769
                // ≡ 1.
                if (coef < 0) {
                    coef += 65537;
                }
                return (short)(coef & 65535);
            }
            modulus = value;
            value = remainder;
            int saved = coef;
            coef = prevCoef - quotient * coef;
            prevCoef = saved;
        }
    }

}
