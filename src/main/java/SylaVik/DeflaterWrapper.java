/*
 * Compresses a stream into one final fixed-Huffman deflate block. Input collects in a 64 KB array.
 * Each deflate call codes what it can while keeping MAX_MATCH bytes of lookahead, and finish codes
 * the rest. head and prev link earlier positions that share a 3-byte hash. slide drops the older
 * half when the array is full. Bits go to output after each pass. Call deflate any number of times
 * and then call finish once.
 */
package SylaVik;

import java.io.IOException;

/**
 * The deflate compressor (RFC 1951): LZ77 matching over a 32 KB window with hash chains, coded as one
 * final block of fixed Huffman codes written through a {@link BitBuffer2} into the output.
 */
public class DeflaterWrapper {
	private static final int WINDOW = 32768, MAX_MATCH = 258, HASH_SIZE = 1 << 15, MAX_CHAIN = 128;

	private final BufferedOutput output;
	private final BitBuffer2 bits = new BitBuffer2();
	private final byte[] data = new byte[2 * WINDOW];
	private final int[] head = new int[HASH_SIZE];
	/**
	 * prev[i] is the previous position with the same hash as i, or -1. It is indexed like data.
	 */
	private final int[] prev = new int[2 * WINDOW];
	/**
	 * filled is the number of bytes in data. position is the next byte to code.
	 */
	private int filled = 0, position = 0;
	private boolean started = false;

	public DeflaterWrapper(BufferedOutput output) {
		this.output = output;
		java.util.Arrays.fill(head, -1);
	}

	public void deflate(byte[] b, int offset, int length) throws IOException {
		while (length > 0) {
			// compress(false) leaves fewer than 258 bytes uncoded, so at 65536 position is past
			// 65278. It stays non-negative after the slide.
			if (filled == data.length)
				slide();
			int n = Math.min(length, data.length - filled);
			System.arraycopy(b, offset, data, filled, n);
			filled += n;
			offset += n;
			length -= n;
			compress(false);
		}
	}

	/** Codes the rest of the input, ends the block and writes out the last bits. */
	public void finish() throws IOException {
		compress(true);
		writeSymbol(256);
		bits.flushBits();
		drain();
	}

	private void slide() {
		System.arraycopy(data, WINDOW, data, 0, WINDOW);
		filled -= WINDOW;
		position -= WINDOW;
		for (int i = 0; i < HASH_SIZE; i++)
			head[i] = head[i] >= WINDOW ? head[i] - WINDOW : -1;
		for (int i = 0; i < WINDOW; i++)
			prev[i] = prev[i + WINDOW] >= WINDOW ? prev[i + WINDOW] - WINDOW : -1;
	}

	private int hash(int at) {
		// Combines three bytes into a 15-bit bucket. It reads at+2, so it needs three bytes from
		// at onward.
		return ((data[at] & 255) << 10 ^ (data[at + 1] & 255) << 5 ^ (data[at + 2] & 255)) & (HASH_SIZE - 1);
	}

	private void insert(int at) {
		int h = hash(at);
		prev[at] = head[h];
		head[h] = at;
	}

	private void compress(boolean flush) throws IOException {
		if (!started) {
			// Written once, before the first symbol: BFINAL=1 and BTYPE=01, sent low bit first.
			bits.writeBits(3, 3); // BFINAL, fixed Huffman codes
			started = true;
		}
		// Without flush, MAX_MATCH bytes are kept ahead, so a match is not cut short by data that
		// has not arrived yet.
		while (position < filled && (flush || filled - position >= MAX_MATCH)) {
			int bestLength = 0, bestDistance = 0;
			if (filled - position >= 3) {
				int max = Math.min(MAX_MATCH, filled - position);
				int chain = MAX_CHAIN;
				// Walks the candidates newest first. It stops at the end of the chain, beyond
				// 32768 bytes back, or after 128 candidates.
				for (int candidate = head[hash(position)]; candidate >= 0 && position - candidate <= WINDOW && chain-- > 0; candidate = prev[candidate]) {
					int len = 0;
					// The candidate may overlap position, which gives a run-length-style match. An
					// example is one byte repeated at distance 1.
					while (len < max && data[candidate + len] == data[position + len])
						len++;
					if (len > bestLength) {
						bestLength = len;
						bestDistance = position - candidate;
						if (len == max)
							break;
					}
				}
				// Position is added only after the search, so it never matches itself.
				insert(position);
			}
			if (bestLength >= 3) {
				writeMatch(bestLength, bestDistance);
				// Positions inside the match are hashed only where three bytes are available to
				// hash.
				for (int i = 1; i < bestLength; i++)
					if (position + i + 2 < filled)
						insert(position + i);
				position += bestLength;
			}
			else
				writeSymbol(data[position++] & 255);
		}
		drain();
	}

	private void writeMatch(int length, int distance) {
		// Takes the largest length code whose base does not exceed length. The remainder goes out
		// as extra bits.
		int code = Decompressor.LENGTH_BASE.length - 1;
		while (Decompressor.LENGTH_BASE[code] > length)
			code--;
		writeSymbol(257 + code);
		bits.writeBits(length - Decompressor.LENGTH_BASE[code], Decompressor.LENGTH_EXTRA[code]);
		code = Decompressor.DIST_BASE.length - 1;
		while (Decompressor.DIST_BASE[code] > distance)
			code--;
		// Fixed distance codes are 5 bits, sent most significant bit first. Reversing them puts
		// that bit low: code 1 (00001) is written as 16.
		bits.writeBits(Integer.reverse(code) >>> 27, 5);
		bits.writeBits(distance - Decompressor.DIST_BASE[code], Decompressor.DIST_EXTRA[code]);
	}

	/** Writes a literal/length symbol in its fixed Huffman code (sent most significant bit first). */
	private void writeSymbol(int symbol) {
		int code, len;
		// These are the fixed codes of RFC 1951. For example, literal 65 is 0x30+65 = 0x71 in 8
		// bits, and symbol 256 is seven zero bits.
		if (symbol < 144) { code = 0x30 + symbol; len = 8; }
		else if (symbol < 256) { code = 0x190 + symbol - 144; len = 9; }
		else if (symbol < 280) { code = symbol - 256; len = 7; }
		else { code = 0xc0 + symbol - 280; len = 8; }
		// Reversing the code puts its first bit in the lowest position, which is the bit writeBits
		// sends first.
		bits.writeBits(Integer.reverse(code) >>> (32 - len), len);
	}

	private void drain() throws IOException {
		byte[] chunk = new byte[4096];
		int n;
		// Moves every byte that bits can give into output, 4096 at a time.
		while ((n = bits.readBytes(chunk, 0, chunk.length)) > 0)
			output.writeBytes(chunk, 0, n);
	}
}
