/*
 * Inflates a deflate stream fed in arbitrary chunks, with mode saving where decoding stopped so
 * each call resumes there. inflate drains decoded bytes from a 32 KiB sliding window and calls
 * decode to refill it until the caller's buffer is full or decoding stalls. decode steps through
 * header, blocks, stored copies, Huffman symbols and, unless raw, the Adler-32 trailer.
 */
package SylaVik;

/**
 * The inflater (RFC 1951 deflate, optionally in a RFC 1950 zlib wrapper): stored, fixed and
 * dynamic Huffman blocks, resumable at any point of its input.
 */
public class Decompressor {
	/**
	 * Base values and extra-bit counts for length codes 257-285 and distance codes 0-29, indexed
	 * from the first code.
	 */
	static final int[] LENGTH_BASE = { 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258 };
	static final int[] LENGTH_EXTRA = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0 };
	static final int[] DIST_BASE = { 1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577 };
	static final int[] DIST_EXTRA = { 0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13 };

	private static final int HEADER = 0, BLOCKS = 1, STORED_LEN1 = 2, STORED_LEN2 = 3, STORED = 4, DYN_HEADER = 5,
		HUFFMAN = 6, LENGTH_BITS = 7, DIST = 8, DIST_BITS = 9, CHECKSUM = 10, FINISHED = 11;

	private final BitBuffer input = new BitBuffer();
	private final SlidingWindow window = new SlidingWindow(32768);
	private final Adler32Checksum adler = new Adler32Checksum();
	private DeflateDecoder dynHeader;
	private HuffmanTree literalTree, distanceTree;
	private boolean raw, lastBlock;
	private int mode = HEADER, neededBits, repLength, repDist, storedLength, readChecksum;

	public Decompressor() {
	}

	public void setRaw(boolean raw) {
		this.raw = raw;
		if (mode == HEADER && raw)
			mode = BLOCKS;
	}

	public void setInput(byte[] data, int offset, int length) {
		input.feed(data, offset, length);
	}

	public boolean needsInput() {
		return input.isEndOfInput();
	}

	public boolean finished() {
		// Finished also needs the window drained, so inflate still returns buffered output after
		// the last block.
		return mode == FINISHED && window.getCount() == 0;
	}

	/** The input not used by the deflate stream (what follows it, e.g. a gzip trailer). */
	public byte[] remainingInput() {
		input.alignToByte();
		byte[] rest = new byte[input.getAvailable()];
		input.readBytes(rest, 0, rest.length);
		return rest;
	}

	public int inflate(byte[] b, int offset, int length) throws ServiceException {
		int count = 0;
		do {
			int more = window.readInto(b, offset, length);
			// The Adler-32 sum covers the uncompressed bytes handed out, which the zlib trailer is
			// checked against.
			if (!raw)
				adler.update(b, offset, more);
			offset += more;
			count += more;
			length -= more;
			if (length == 0)
				return count;
		} while (decode() || window.getCount() > 0);
		return count;
	}

	private boolean decode() throws ServiceException {
		switch (mode) {
		case HEADER: {
			int header = input.peekBits(16);
			if (header < 0)
				return false;
			input.skipBits(16);
			// The swap places the first byte (CMF) high; 0x78 0x9C gives 0x789C = 30876 = 31 ×
			// 996, method 8, no preset dictionary.
			header = ((header << 8) | (header >> 8)) & 0xffff;
			if (header % 31 != 0 || (header & 0x0f00) != 0x0800 || (header & 0x20) != 0)
				throw new StreamException(101, "Invalid zlib header");
			mode = BLOCKS;
			return true;
		}
		case BLOCKS: {
			if (lastBlock) {
				if (raw) {
					mode = FINISHED;
					return false;
				}
				// The zlib trailer is a byte-aligned, big-endian Adler-32, assembled 8 bits at a
				// time in the CHECKSUM case.
				input.alignToByte();
				neededBits = 32;
				mode = CHECKSUM;
				return true;
			}
			int type = input.readBits(3);
			if (type < 0)
				return false;
			// Bit 0 marks the final block; the upper two bits select stored, fixed or dynamic
			// Huffman.
			lastBlock = (type & 1) != 0;
			switch (type >> 1) {
			case 0:
				input.alignToByte();
				mode = STORED_LEN1;
				break;
			case 1:
				literalTree = FixedTrees.LITERAL;
				distanceTree = FixedTrees.DISTANCE;
				mode = HUFFMAN;
				break;
			case 2:
				dynHeader = new DeflateDecoder();
				mode = DYN_HEADER;
				break;
			default:
				throw new StreamException(101, "Unknown block type " + type);
			}
			return true;
		}
		// These cases fall through on purpose; when bits run out, the saved mode resumes the read
		// on the next call.
		case STORED_LEN1:
			if ((storedLength = input.readBits(16)) < 0)
				return false;
			mode = STORED_LEN2;
		case STORED_LEN2: {
			int inverse = input.readBits(16);
			if (inverse < 0)
				return false;
			if (inverse != (storedLength ^ 0xffff))
				throw new StreamException(101, "Broken stored block length");
			mode = STORED;
		}
		case STORED: {
			storedLength -= window.readFrom(input, storedLength);
			if (storedLength == 0) {
				mode = BLOCKS;
				return true;
			}
			// A partial copy waits here for more input; storedLength keeps the bytes still owed.
			return !input.isEndOfInput();
		}
		case DYN_HEADER:
			if (!dynHeader.decodeHeader(input))
				return false;
			literalTree = dynHeader.getLiteralTree();
			distanceTree = dynHeader.getDistanceTree();
			mode = HUFFMAN;
		case HUFFMAN:
		case LENGTH_BITS:
		case DIST:
		case DIST_BITS:
			return decodeHuffman();
		case CHECKSUM:
			while (neededBits > 0) {
				int next = input.readBits(8);
				if (next < 0)
					return false;
				readChecksum = (readChecksum << 8) | next;
				neededBits -= 8;
			}
			if ((readChecksum & 0xffffffffL) != adler.getValue())
				throw new StreamException(101, "Adler chksum doesn't match");
			mode = FINISHED;
			return false;
		default:
			return false;
		}
	}

	private boolean decodeHuffman() throws ServiceException {
		int free = window.getFreeSpace();
		// 258 is the longest match, so room for one full copy is kept before each symbol;
		// otherwise it returns to let inflate drain.
		while (free >= 258) {
			switch (mode) {
			case HUFFMAN: {
				int symbol;
				// Symbols 0-255 are literals; a negative one means more bits are needed, 256 ends
				// the block, and higher ones start a length.
				while (((symbol = literalTree.decodeSymbol(input)) & ~0xff) == 0) {
					window.writeByte(symbol);
					if (--free < 258)
						return true;
				}
				if (symbol < 257) {
					if (symbol < 0)
						return false;
					literalTree = distanceTree = null;
					mode = BLOCKS;
					return true;
				}
				if (symbol - 257 >= LENGTH_BASE.length)
					throw new StreamException(101, "Illegal rep length code");
				// For example, symbol 266 gives base 13 and one extra bit, so the length is 13 or
				// 14.
				repLength = LENGTH_BASE[symbol - 257];
				neededBits = LENGTH_EXTRA[symbol - 257];
				mode = LENGTH_BITS;
			}
			case LENGTH_BITS: {
				int extra = input.readBits(neededBits);
				if (extra < 0)
					return false;
				repLength += extra;
				mode = DIST;
			}
			case DIST: {
				int symbol = distanceTree.decodeSymbol(input);
				if (symbol < 0)
					return false;
				if (symbol >= DIST_BASE.length)
					throw new StreamException(101, "Illegal rep dist code");
				repDist = DIST_BASE[symbol];
				neededBits = DIST_EXTRA[symbol];
				mode = DIST_BITS;
			}
			case DIST_BITS: {
				int extra = input.readBits(neededBits);
				if (extra < 0)
					return false;
				repDist += extra;
				window.copyMatch(repLength, repDist);
				free -= repLength;
				mode = HUFFMAN;
			}
			}
		}
		return true;
	}

	/** The fixed Huffman codes of RFC 1951 section 3.2.6. */
	private static class FixedTrees {
		static final HuffmanTree LITERAL, DISTANCE;
		static {
			byte[] lengths = new byte[288];
			for (int i = 0; i < 288; i++)
				lengths[i] = (byte)(i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8);
			LITERAL = new HuffmanTree(lengths);
			lengths = new byte[32];
			java.util.Arrays.fill(lengths, (byte)5);
			DISTANCE = new HuffmanTree(lengths);
		}
	}
}
