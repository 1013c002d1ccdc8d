/*
 * Serves bits least-significant first from a byte array that callers hand over in chunks through
 * feed. Incoming bytes go into a 32-bit int accumulator, two at a time low byte first, or one at a
 * time for a last odd byte, and bits are taken from its low end. peekBits, readBits and
 * tryReadBits return -1 when too few bits are available, and in that case they consume nothing.
 * alignToByte followed by readBytes switches to whole-byte reads, which first drain the
 * accumulator and then copy straight from the array.
 */
package SylaVik;

public class BitBuffer {
    /**
     * Current input array. It is held by reference when feed had no leftover bytes to merge, and
     * readPos up to limit is its unread span.
     */
    private byte[] buffer;
    private int readPos = 0;
    private int limit = 0;
    /**
     * Pending bits, with the oldest in bit 0; bitCount says how many low bits are valid.
     */
    private int bitBuffer = 0;
    private int bitCount = 0;

    /**
     * Refills at most once per call, adding up to 16 bits. Example: bitCount 3, bits 5, next bytes
     * 0x34 then 0x12: 0x1234 is shifted left 3 and ORed in, bitCount becomes 19, and the low 5
     * bits are returned.
     */
    public int peekBits(int bits) {
        if (bitCount < bits) {
            if (readPos == limit) {
                return -1;
            }
            else if (readPos == (limit - 1)) {
                // With one byte left, this returns -1 early if even that byte cannot satisfy the
                // request, and the byte stays unread.
                if ((bitCount + 8) < bits) {
                    return -1;
                }
                bitBuffer |= (buffer[readPos++] & 255) << bitCount;
                bitCount += 8;
            }
            else {
                // The earlier byte lands in the lower bits, which keeps stream order.
                bitBuffer |= ((buffer[readPos++] & 255) | ((buffer[readPos++] & 255) << 8)) << bitCount;
                bitCount += 16;
            }
        }

        // Masks to the requested width; the accumulator is left unchanged until skipBits.
        return bitBuffer & ((1 << bits) - 1);
    }

    /**
     * There is no bounds check, so callers skip only bits that a successful peek has shown are
     * present.
     */
    public void skipBits(int bits) {
        bitBuffer >>= bits;
        bitCount -= bits;
    }

    public int readBits(int bits) throws StreamException {
        int result = peekBits(bits);
        if (result != -1) {
            skipBits(bits);
        }
        return result;
    }

    public int tryReadBits(int bits) {
        int result = peekBits(bits);
        if (result != -1) {
            skipBits(bits);
        }

        return result;
    }

    public int getBitCount() {
        return bitCount;
    }

    public int getAvailable() {
        // Counts whole bytes only: unread array bytes plus complete bytes in the accumulator. For
        // example, 10 unread bytes and bitCount 13 give 11.
        return (limit - readPos) + (bitCount >> 3);
    }

    public void alignToByte() {
        // Drops the bitCount % 8 partial bits. The mask 65528 clears the low three bits of the
        // count, so 13 becomes 8 after a shift of 5.
        int mod = bitCount & 7;
        bitBuffer >>= mod;
        bitCount &= 65528;
    }

    public boolean isEndOfInput() {
        // Looks only at the array, so bits may still be waiting in the accumulator.
        return readPos == limit;
    }

    public int readBytes(byte[] buffer, int offset, int count) {
        int result = 0;
        // Expects a byte-aligned bitCount, as alignToByte leaves it, and hands out accumulator
        // bytes low byte first before touching the array.
        while (bitCount > 0 && count > 0) {
            buffer[offset++] = (byte)bitBuffer;
            bitBuffer >>= 8;
            bitCount -= 8;
            count--;
            result++;
        }

        if (count == 0) {
            return result;
        }

        int available = limit - readPos;
        // Clamps to what the array holds, so the result can be less than requested.
        if (count > available) {
            count = available;
        }
        System.arraycopy(this.buffer, readPos, buffer, offset, count);
        readPos += count;

        // If an odd number of array bytes remain, one is moved into the now empty accumulator so
        // the unread span stays even; that byte is not counted in the return value.
        if ((((readPos - limit)) & 1) != 0) {
            bitBuffer = this.buffer[readPos++] & 255;
            bitCount = 8;
        }
        return result + count;
    }

    public void feed(byte[] buffer, int index, int count) throws StreamException {
        // Unread bytes from the previous chunk are placed first in a new array, so no input is
        // lost across calls.
        if (readPos < limit) {
            byte[] newBuffer = new byte[(count + limit) - readPos];
            System.arraycopy(this.buffer, readPos, newBuffer, 0, limit - readPos);
            System.arraycopy(buffer, index, newBuffer, limit - readPos, count);
            index = 0;
            count = newBuffer.length;
            buffer = newBuffer;
        }

        int end = index + count;
        // The range is checked against the array that is kept, which after a merge is the new one.
        if (index < 0 || end > buffer.length || index > end) {
            throw new StreamException(199, "Argument out of range");
        }

        // An odd count moves its first byte into the accumulator above the pending bits, leaving
        // an even span for peekBits' two-byte refills.
        if ((count & 1) != 0) {
            bitBuffer |= (buffer[index++] & 255) << bitCount;
            bitCount += 8;
        }

        this.buffer = buffer;
        readPos = index;
        limit = end;
    }
}
