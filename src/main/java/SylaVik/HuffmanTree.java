package SylaVik;

/**
 * A canonical Huffman code (RFC 1951) built from code lengths, decoded least significant bit first
 * from a {@link BitBuffer} through a lookup table.
 */
public class HuffmanTree {
	private final int[] table;
	private final int maxBits;

	public HuffmanTree(byte[] codeLengths) throws ServiceException {
		int[] count = new int[16];
		int max = 0;
		for (byte len : codeLengths) {
			count[len]++;
			max = Math.max(max, len);
		}
		count[0] = 0;
		int[] next = new int[16];
		for (int bits = 1, code = 0; bits < 16; bits++) {
			code = (code + count[bits - 1]) << 1;
			next[bits] = code;
		}
		maxBits = Math.max(max, 1);
		table = new int[1 << maxBits];
		java.util.Arrays.fill(table, -1);
		for (int symbol = 0; symbol < codeLengths.length; symbol++) {
			int len = codeLengths[symbol];
			if (len == 0)
				continue;
			int code = next[len]++;
			if (code >= (1 << len))
				throw new ServiceException(101, "Invalid Huffman code lengths");
			int reversed = Integer.reverse(code) >>> (32 - len);
			for (int i = reversed; i < table.length; i += 1 << len)
				table[i] = (symbol << 4) | len;
		}
	}

	/** Returns the next symbol, or -1 (consuming nothing) when the input is too short. */
	public int decodeSymbol(BitBuffer input) throws ServiceException {
		for (int bits = maxBits; bits > 0; bits--) {
			int peek = input.peekBits(bits);
			if (peek < 0)
				continue;
			int entry = table[peek];
			if (entry < 0) {
				if (bits < maxBits)
					return -1;
				throw new ServiceException(101, "Invalid Huffman code");
			}
			if ((entry & 15) > bits)
				return -1;
			input.skipBits(entry & 15);
			return entry >> 4;
		}
		return -1;
	}
}
