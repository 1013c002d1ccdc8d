/*
 * Reads the header of a dynamic-Huffman DEFLATE block from a BitBuffer as a resumable state
 * machine, so decoding can stop whenever input runs out and pick up again on a later call.
 * decodeHeader moves state from 0 to 4: it reads the literal and distance counts, then the
 * code-length code lengths, then every literal and distance length through decodeLengths. The
 * fields pos, symbol, stage and state carry progress between calls. Call getLiteralTree and
 * getDistanceTree only after decodeHeader has returned true.
 */
package SylaVik;

public class DeflateDecoder {
	
	/*
	 * The order in which the Huffman tree code lengths are stored.
	 */
	public int[] codeLengthOrder() { 
		// Each call returns a new 19-entry array; slot i names the code-length symbol whose 3-bit
		// length is the i-th one read in state 3.
		int[] rValue = new int[19];
		rValue[0] = 16;
		rValue[1] = 17;
		rValue[2] = 18;
		rValue[3] = 0;
		rValue[4] = 8;
		rValue[5] = 7;
		rValue[6] = 9;
		rValue[7] = 6;
		rValue[8] = 10;
		rValue[9] = 5;
		rValue[10] = 11;
		rValue[11] = 4;
		rValue[12] = 12;
		rValue[13] = 3;
		rValue[14] = 13;
		rValue[15] = 2;
		rValue[16] = 14;
		rValue[17] = 1;
		rValue[18] = 15;
		return rValue;
	}

	/*
	 * The order in which the Huffman tree code lengths are stored.
	 */
	private static int[] ORDER = new int[19];
	
	private int hlit;
	private int hdist;
	private byte[] literalLengths;
	private byte[] distanceLengths;
	private byte[] lengths;
	private byte[] codeLengths;
	private HuffmanTree codeLengthTree;
	
	int pos;
	int symbol;
	
	byte mode = 0;

	int state;

	int stage;
	int codeLengthCount;
	
	
	
	public DeflateDecoder() {
		// ORDER is static, yet every constructor rewrites it; each write stores the same values.
		ORDER = codeLengthOrder();
		this.state = 0;
	}

	/*
	 * Decodes the code lengths of the block. 
	 */
	boolean decodeLengths(BitBuffer buff, byte[] lengths, HuffmanTree tree) throws ArrayIndexOutOfBoundsException {
		while (this.pos < lengths.length) {
			// Stage 6 means a new symbol must be decoded. Stage 7 means the symbol is held but its
			// repeat bits are still unread, so a call that ran out of bits resumes with the same
			// symbol.
			if (this.stage == 6) {
				this.symbol = tree.decodeSymbol(buff);
			
				if (this.symbol == -1) {
					return false;
				}
	
				this.stage = 7;
			}
	
			switch (this.symbol) {
				case 16: {
					byte previous = lengths[pos - 1];
					int repeat = 3 + buff.tryReadBits(2);
					// A failed read returns -1, so repeat becomes 3 - 1 = 2; returning false
					// leaves stage at 7 and pos unchanged for the retry. Two bits give 3 to 6
					// copies of the previous length. At pos 0, lengths[-1] throws, and
					// decodeHeader reports that as a header error.
					if (repeat == 2) { return false; }
					this.stage = 6;
					for (int i = 0; i < repeat; i++) { lengths[pos++] = previous; }
					break;
				}
				case 17: {
					int repeat = 3 + buff.tryReadBits(3);
					if (repeat == 2) { return false; }
					this.stage = 6;
					for (int i = 0; i < repeat; i++) { lengths[pos++] = 0; }
					break;
				}
				case 18: {
					// Seven bits give 11 to 138 zeros; a failed read gives 11 - 1 = 10.
					int repeat = 11 + buff.tryReadBits(7);
					if (repeat == 10) { return false; }
					this.stage = 6;
					for (int i = 0; i < repeat; i++) { lengths[pos++] = 0; }
					break;
				}
				default:
					lengths[pos++] = (byte)symbol;
					this.stage = 6;
					break;
			}
		}
		return true;
	}

	/*
	 * Decodes the header of the block.
	 */
	public boolean decodeHeader(BitBuffer buff) throws ServiceException {
	      try {
	        switch (this.state) {
	        // The cases have no break, so each stage falls into the next. A -1 read returns false,
	        // and state records where the next call resumes.
	        case 0: {
	            int temphlit = buff.readBits(5);
	            if (temphlit == -1) { return false; }
	            this.hlit = temphlit + 257;
	            this.state = 1;
	          }
	        case 1: {
	            int temphdist = buff.readBits(5);
	            if (temphdist == -1) { return false; }
	            this.hdist = temphdist + 1;
	            this.state = 2;
	            this.lengths = new byte[this.hlit + this.hdist];
	          }
	        case 2: {
	            int temphlen = buff.readBits(4);
	            if (temphlen == -1) { return false; }
	            this.codeLengthCount = temphlen + 4;
	            this.codeLengths = new byte[19];
	    		pos = 0;
	    		this.state = 3;
	          }
	        case 3: {
		        while (pos < this.codeLengthCount) {
					int temphins = buff.tryReadBits(3);
					if (temphins == -1) {
						return false;
					}
					// Slots that are not read stay 0. Four header bits allow 4 to 19 entries.
					this.codeLengths[ORDER[pos]] = (byte)temphins;
					pos++;
				}
				
				this.codeLengthTree = new HuffmanTree(this.codeLengths);
				this.pos = 0;
	    		this.state = 4;
	    		this.stage = 6;
	          }
	        case 4: {
	    		if (!this.decodeLengths(buff, this.lengths, this.codeLengthTree)) {
	    			return false;
	    		}
	    		
	    		this.literalLengths = new byte[this.hlit];
	    		this.distanceLengths = new byte[this.hdist];
	    		System.arraycopy(this.lengths, 0, this.literalLengths, 0, this.literalLengths.length);
	    		System.arraycopy(this.lengths, this.literalLengths.length, this.distanceLengths, 0, this.distanceLengths.length);
	          }
	        default: 
	          return true;
	        }
	        
	        
	      } catch (Exception e) {
	        // Any other exception is turned into ServiceException 101, for example an index past
	        // the end of lengths when a repeat overruns hlit + hdist.
	        if(e instanceof ServiceException) {
	          throw (ServiceException)e;
	        }
	        throw new ServiceException(101, "Error in file header");
	      }
	    
	}

	public HuffmanTree getLiteralTree() throws ServiceException {
		return new HuffmanTree(literalLengths);
	}

	public HuffmanTree getDistanceTree() throws ServiceException {
		return new HuffmanTree(distanceLengths);
	}
}
