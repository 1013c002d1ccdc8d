package SylaVik;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A Stream of data in BER (Basic Encoding Rules)
 *
 * This class provides methods to memorize, encode, decode
 * information in BER (Basic Encoding Rules)
 *
 */
public class BerBuffer {

    /** 
     * Data storage.
     */
    protected byte[] data = ByteArrays.EMPTY;
    
    /**
     * Next read position.
     */
    protected int offset = 0;

    /**
     * Byte offset of the element reached after skipping cachedIndex elements. seekTo resumes
     * forward seeks from here instead of rescanning from 0.
     */
    private int cachedOffset = 0;
    
    /**
     * Number of elements already skipped to reach cachedOffset. extractValue resets it to 0
     * together with cachedOffset.
     */
    private int cachedIndex = 0;
    
    /**
     * Limit of the stream (like length, but with the offset).
     */
    protected int limit = 0;
        

    /**
     * Last read tag.
     */
    protected int tag = 0;
        
    /**
     * Last read length.
     */
    protected int length = 0;
    
    /**
     * Is current element in indefinite form.
     */
    protected boolean indefinite = false;

    /**
     * Is current element constructed.
     */
    protected boolean constructed = false;
    
    /**
     * End of contents?
     */
    protected boolean endOfContents = false; 

    private int tagNumber = 0;
	
    /**
     * Non-null only on writer instances made by the no-argument constructor. Decoding constructors
     * leave it null, and appendData uses that to tell the two modes apart.
     */
    private java.io.ByteArrayOutputStream buffer = null;

    /**
     * Set only for views made by subStream, so that skipEndOfContents can move the parent's offset
     * past the closing bytes.
     */
    protected BerBuffer parent= null;

    /*********************************  DECODE  *****************************************************
     ************************************************************************************************/

    BerBuffer(byte[] buffer, int tagNumber, BerBuffer parent) {
        // This view shares the parent's array. It is marked constructed when the parent's current
        // element is in indefinite form, which makes skipEndOfContents step over the two
        // end-of-contents bytes.
        this.data = buffer;
        this.tagNumber = tagNumber; 
        constructed = parent.indefinite;
        limit = buffer.length;
        this.parent = parent;
    }

    BerBuffer(byte[] buffer, int tagNumber) {
        this.data = buffer;
        this.tagNumber= tagNumber; 
        limit = buffer.length;
    }

    
    /**
     * Load a ByteStreamBER from a buffer.
     *
     * @param buffer Buffer containing the data.
     */
    BerBuffer(byte[] buffer) {
        this.data = buffer;
        limit =  buffer.length;
    }


    /**
     * Gets the tag number of the current stream.
     * 
     * @return a tag number
     */
    int getTagNumber() {
        return tagNumber;
    }

    int getTag() {
        return tag;
    }

    /**
     * Append the given buffer onto the current one.
     *
     * @param appendBuffer New buffer to add to the buffer.
     */
    void appendData(byte[] appendBuffer) {
        if (appendBuffer == null) {
            appendBuffer = new byte[0];
        }
        // In writer mode the bytes go to the output. In reader mode the data array is regrown,
        // e.g. limit 3 plus 2 appended bytes gives a 5-byte array.
        if (buffer != null) { // a writer appends encoded bytes to its output
            buffer.write(appendBuffer, 0, appendBuffer.length);
            return;
        }
        
        byte tempBuffer[] = data;
        
        limit += appendBuffer.length;
        
        data = new byte[limit];
        
    
        // Add in the current buffer contents
        System.arraycopy(tempBuffer, 0, data, 0, tempBuffer.length);
                        
        // Now add in the appended data
        System.arraycopy(appendBuffer, 0, data, tempBuffer.length, appendBuffer.length);
            
    }
      


    /**
     * Are we at the end of an indefinite element.
     * In this case, at the end of stream.
     * In case of error, do not throw an exception.
     */
    boolean hasMore() throws TelnetException {
        // Returns true when nothing more can be read: end of limit, an end-of-contents marker, or
        // an element that is only partly present. It is the inverse of checkAvailable, so readers
        // loop while it is false.
        return !checkAvailable();
    }


    /**
     * check if there is more to read in this stream.
     * The read position is restored afterwards.
     */
    protected boolean checkAvailable() throws TelnetException {
         
        // Only offset, length and tag are restored afterwards. The indefinite and endOfContents
        // flags keep the values set by the peeked header.
        boolean result;
         int curOffset = offset;
        int curLength = length;
        int curTag= tag;
        try {
            if (offset < limit) {
                
				readHeader();

                // Look at next tag
                // If its the end of Contents tag, we are at the end!                
                if (endOfContents)
                    
                    result = false;
                
                else if (constructed)
                        result = true;
                    
                else
                    result = offset + length - 1 < data.length;
                        
            } else {
                result = false;
            }
        } catch (TelnetException e) {
            // A header cut short (code 447) counts as "nothing more" rather than an error. Any
            // other code is passed on to the caller.
            if (e.getCode() == 447) {
                result = false;
            } else {
                throw e;
            }
        }
        offset = curOffset;
        length = curLength;
        tag = curTag;
        return result;
    }
    


    /**
     * Remove the values that have already been read
     */
    void compact() {
        // Drops the bytes already read, e.g. limit 10 at offset 4 leaves a 6-byte array read from
        // offset 0.
        limit = limit - offset;
        byte [] buffer = data;
        data = new byte[limit];
        java.lang.System.arraycopy(buffer,offset, data, 0, limit);
        offset = 0;
    }
    
    /**
     * Extracts the single element at the current offset, so that the
     * data afterwards holds only its value, starting at offset 0.
     */
    void extractValue() throws TelnetException {
		readHeader();
		// The check is against the array length, not the limit.
		if ( offset + length > data.length ) {
			throw new TelnetException(447, "No more data.");
		}
		byte[] singleValue= new byte[length];
		java.lang.System.arraycopy(data, offset, singleValue, 0, length);
		
		data = singleValue;
    	limit = length;
    	cachedIndex = cachedOffset = offset = 0;
    }
    
    
    /**
     * Formats the OID components as a dotted string.
     */
    static String toOidString(int components[]) {
        StringBuffer result = new StringBuffer();
        int size = components.length;
        
        for (int currComponent = 0; currComponent < size; ++currComponent) {
            // Each component is printed as unsigned 32-bit, so -1 prints as 4294967295. This
            // matches parseOid, which stores such values as -1.
            result.append(0xffffffffl & components[currComponent]);
            if (currComponent < size - 1) {
                result.append('.');
            }
        }                                                                                    
        return result.toString();
    }


    /**
     * Gets an input stream from this stream. At the end of this method,
     * this stream has been moved forward beyond the end of the sub stream.
     *
     * @return a BerParser corresponding to a sub stream of this stream 
     */
    BerBuffer getSubStream() throws TelnetException {
         // Returns null when no element remains. Otherwise the sub stream's tag number is the tag
         // that readValue just read.
         if (checkAvailable()) {
             return new BerBuffer(readValue(), tag);
         } 
         return null;
    }

    /**
     * return a new BerBuffer pointing to a substream at given index.
     *
     * @param index  1-based index to position of wanted substream
     */
    BerBuffer getStream(int index) throws TelnetException {
        return new BerBuffer(readBytesAt(index), tag);
    }

    /**
     * return a new BerBuffer pointing to a substream at given index.
     * If the given tag does not match, null is returned.
     *
     * @param index  1-based index to position of wanted substream
     * @param tag    tag to match
     */
    BerBuffer getStreamIfTag(int index, int tag) {
        try {
            byte[] value = readBytesIfTag(index, tag);
            if (value == null) {
                return null;
            }
            return new BerBuffer(value, this.tag);
        } catch (TelnetException e2) {
            if (e2.getCode() == tag) {
                return null;
            } 
            throw e2;
        }
    }

    /**
     * Read an integer at given index.
     *
     * @param index index to position of wanted substream
     *
     */
    int readIntAt(int index) throws TelnetException {
        seekTo(index);
        return readInteger();
    }


    /**
     * Return an integer value in BER format
     *
     * @return the value to return
     */
    int readInteger() throws TelnetException {
        readHeader();

        int value;
        int count = length;
        
        //
        // If the number length is greater than 4, it could be long than an integer
        //
        if (length > 4) {
           
            //
            // Check the leading bytes. Make sure they are zero.
            //
            for (int i = 0; i < (length - 4); ++i) {
                if (readByte() != 0) {
                    throw new TelnetException(446,  "Error decoding.");
                }
            }

            // 
            // Adjust length output since we're only expecting 4 bytes at this point
            //
            count = 4;
        } 
        // 
        // Check the highest order bit, this will determine whether or
        // not we should perform a sign extension
        //
        value = peekByte();
        // Starting from -1 sign-extends short negative values. For example, bytes FF 7F decode to
        // -129, and a single FF decodes to -1.
        if ((value & 0x80) != 0) {
            value = -1;
        } else {
            value = 0;
        }

        for (int i = 0; i < count; i++) {
		    value = (value << 8) | readByte(); 
        }
        return value;                                                                                            
                                                                                             

    }


    /**
     * Return a byte array.
     *
     * @param index index to position of wanted substream
     */
    byte[] readBytesAt(int index) throws TelnetException {
        seekTo(index);
        return readValue();
    }


    /**
     * Return a byte array if the tag is good, null if not.
     *
     * @param index index to position of wanted substream
     * @param tag   tag to match
     */
    byte[] readBytesIfTag(int index, int tag) {
        try {
            seekTo(index);
            // Compares the whole first byte, including class and constructed bits. It returns null
            // at the end of data instead of throwing.
            if (offset >= limit || peekByte() != tag) {
                return null;
            }
            return readValue();
        } catch (TelnetException e2) {
            if (e2.getCode() == tag) {
                return null;
            }
            throw e2;
        }
    }


    /**
     * Gets an input stream from this stream.
     * In the substream, the current position
     * is set after the length field.
     *
     * @return a BerParser corresponding to a sub stream of this stream.
     */
    protected BerBuffer subStream() throws TelnetException {
        // Read tag and length.
        readHeader();

        BerBuffer subStream = new BerBuffer(data, tag, this);
        subStream.offset = offset;

        if (!indefinite) {
            subStream.limit = offset + length;
        }
        return subStream;
    }


    /**
     * Skip the end of contents.
     * We are in the case of an indefinite form element.
     * Check if we are at end, then skip it.
     */
    protected void skipEndOfContents() throws TelnetException {
        if (!hasMore()) {
            throw new TelnetException(446, "Error decoding.");
        }
        if (constructed) {
            offset += 2;
        }
        if (parent != null) {
            parent.offset = offset;
        }
    }


    /**
     * Return the content of a simple ANS1 element
     * as a byte array.
     * The offset is moved past the element.
     *
     * @exception TelnetException
     */
    byte[] readValue() throws TelnetException {
        readHeader();
        if (indefinite) {
            // Indefinite length is accepted only for constructed tags (bit 0x20).
            if ((tag & 0x20) == 0) {
                throw new TelnetException(446, "Error decoding.");
            }
            // Steps back over the 2-byte header (single-byte tag plus 0x80) so that subStream
            // re-reads it and sets up its own state.
            offset -= 2;
            BerBuffer sub = subStream();
                
            ByteQueue bb = new ByteQueue();
            // Concatenates the contents of the nested elements, not their headers. For example, 24
            // 80 04 02 AA BB 04 01 CC 00 00 yields AA BB CC.
            while (!sub.hasMore()) {
                bb.append(sub.readValue());
            }
            // Moves this stream's offset past the 00 00 terminator through the parent link.
            sub.skipEndOfContents();
            return bb.toByteArray();
        } else {
            // The check is against the array length; readByte and peekByte check against limit.
            if (offset + length > data.length) {
                throw new TelnetException(447, "No more data.");
            }
            
            byte[] res = new byte[length];
            java.lang.System.arraycopy(data, offset, res, 0, length);
            offset += length;
            return res;
        }
    }


    /**
     * Return the OID as a string.
     * The current position is set after the length field.
     *
     * @return a string representing a SNMP object id
     * @exception TelnetException
     */
    String readOid() throws TelnetException {
        return toOidString(readOidComponents());
    }
    

    /**
     * Read the components of an OID.
     */
    int[] readOidComponents() throws TelnetException {
        int[] tmp = new int[255];
        // Slot 0 is left free because the first subidentifier, stored at slot 1, is split into the
        // first two arcs below.
        int index = 1;
            
        // skip tag and length.
        readHeader();
            
        if (length == 0) {
            throw new TelnetException(446, "Error decoding.");
        }
                    
        int totLen = length;
            
        while (totLen > 0) {
            // read one component and OR int32 with value.
            // Initialize be sure to not get garbage value.
            int value = 0;
            int byte1;
            do {
                byte1 = readByte();
                // Only get last 7 bits for value.
                // Reject values that would overflow on the next 7 bit shift.
                if ((value & 0xfe000000) != 0) {
                    throw new TelnetException(446, "Error decoding: subidentifier too loong.");
                }
                value = (value << 7) + (byte1 & ~0x80);
                totLen--;
            } while ((byte1 & 0x80) != 0);
                    
            // At most 254 subidentifiers are stored, which gives up to 255 components once the
            // first is split.
            if (index == 255) {
                throw new TelnetException(446, "Error decoding: MaxObjID value (255) has been reached.");
            }
                    
            tmp[index++] = value;
        }
 
        int[] result = new int[index];
        java.lang.System.arraycopy(tmp, 0, result, 0, index);
        // calculate both first elements in OID and glue together
        int value = result[1];
        result[0] = value / 40;
        result[1] = value % 40;
        return result;
    }

    
    /**
     * Read the empty element.
     */
    void readNull() throws TelnetException {
    	readHeader();
        if (length != 0) {
            throw new TelnetException(446, "Error decoding: malformed NULL.");
        }
    }
    

    /**
     * read tag and length at current position.
     * As a side-effect, this method modifies offset.
     */
    void readHeader() throws TelnetException {
        tag = readByte();
        // Only single-byte tags are supported. The high-tag-number form (low 5 bits all set) is
        // rejected with 305.
        if ((tag & 0x1F) == 0x1F) {
            throw new TelnetException(305,  "Unsupported version.");
        }
        readLength();
    }
    

    /**
     * read the length field at current position
	 * If end of contents tag is encountered, set global endOfContents to true
     * As a side-effect, this method modifies offset.
     */
	void readLength() throws TelnetException {
		int i = readByte();
		
		// End-of-contents is a zero tag followed by a zero length byte, with bit 0x20 ignored in
		// both. In that case length and indefinite are left unchanged.
		endOfContents = (tag & ~0x20) == 0 && (i & ~0x20) == 0 ;
		if (endOfContents) {
			return;
		}
		
        // Long form: the low 7 bits give the number of length bytes, and 0 means indefinite. More
        // than 4 would not fit an int. For example, 82 01 F4 gives a length of 500.
        if ((i & 0x80) > 0) {
            byte b1 = (byte) (i & ~0x80);
            indefinite = b1 == 0;
            if (indefinite) {
                return;
            } else if (b1 > 4) {
                throw new TelnetException(446, "Error decoding.");
            } else {
                length = 0;
                for (int j= 0; j < b1; j++) {
                    length = length << 8;
                    length = length | readByte();
                }
            }
        } else {
            indefinite = false;
            // Short form covers lengths 0 to 127.
            length = i;
        }
    }

    /**
     * Read a byte while not modifing offset
     */
    protected int peekByte() throws TelnetException {
        if (offset < limit) {
            // The byte is returned unsigned (0 to 255), and reads are bounded by limit rather than
            // by the array size.
            return data[offset] & 0xff;
        }
        throw new TelnetException(447, "No more data.");
    }

    /**
     * Read a byte and increments offset.
     */
    int readByte() throws TelnetException {
        if (offset < limit) {
            return data[offset++] & 0xff;
        }
        throw new TelnetException(447, "No more data.");
    }

    /**
     * Change the position of offset. The argument is 1-based. (ie 1 returns the first element.)
     */
    void seekTo(int pos) throws TelnetException {
        // restart from the beginning when seeking backwards
        if (pos < cachedIndex) {
            cachedOffset = 0;
            cachedIndex = 0;
        }
    
        offset = cachedOffset;
        while (cachedIndex < pos) {
            readHeader();
            offset += length;
            cachedIndex += 1;
        }
        cachedOffset = offset;                                                                                     
    }
    
    
    BerBuffer() {
        // Writer mode: output is accumulated here and produced by encodeResult.
        buffer = new java.io.ByteArrayOutputStream();
    }

	static int[] parseOid(String oid) {
        int[] tmp = new int[255];
        int index = 0;
		int value = 0;
		
		int i = 0;
		while (true) {
		    int limit = oid.length();
			// Any run of non-digits separates components, so "1.3.6" and "1 3 6" both give [1, 3,
			// 6]. Only 255 components fit in tmp.
			while (i < limit && !Character.isDigit(oid.charAt(i))) {
				i++;
			}

			int start = i;

			while (i < limit && Character.isDigit(oid.charAt(i))) {
				i++;
			}

			if (start != i) {
				// The value is parsed as a long, then cast to int, so 4294967295 is stored as -1.
				value = (int) java.lang.Long.parseLong(oid.substring(start, i));

				tmp[index++] = value;
			} else {
				break;
			}
		}

		int result[] = new int[index];
		java.lang.System.arraycopy(tmp, 0, result, 0, index);
		return result;
	}


	void setTagNumber(int tag) {
        this.tagNumber = tag;
	}


	/**
     * Append raw data.
     *
     * @param ba Data to add to stream.
     */
	void writeRawContent(EncodedResult ba) throws TelnetException {
        // A positive estimate from the raw content is carried over, increased by the bytes already
        // written. This makes encodeResult use the indefinite form.
        if (ba.estimatedLength > 0) {
                estimatedLength = ba.estimatedLength + buffer.size();
        }
		try {
			buffer.write(ba.bytes);
		} catch (java.io.IOException e) {
			throw new TelnetException(e);
		}
	}


   	/**
     * write the given bytes.
     *
     * @param ba Data to write.
     */
	void writeBytes(byte ba[]) throws TelnetException {
		try {
			buffer.write(ba);
		} catch (java.io.IOException e) {
			throw new TelnetException(e);
		}
	}

	
    /**
     * Append a byte array encoded in BER format.
     *
     * @param ba Data to add to stream.
     */
	void writeOctetString(byte ba[]) throws TelnetException {
		// Standard universal tags are used here: 4 OCTET STRING, 2 INTEGER, 1 BOOLEAN, 10
		// ENUMERATED, 6 OBJECT IDENTIFIER.
		writeBytesTagged(ba, 4);
	}


    /**
     * Append an integer encoded in BER format.
     *
     * @param value Integer value to add to stream.
     */
	void writeInteger(int value) throws TelnetException {
		writeIntegerTagged(value, 2);
	}


    /**
     * Append a boolean encoded in BER format.
     *
     * @param value Boolean value to add to stream.
     */

	void writeBooleanTagged(boolean value, int tagid) throws TelnetException {
		try {
			writeTag(buffer, tagid, 1);
			// True is encoded as 0xFF.
			buffer.write(value ? 0xFF : 0);
		} catch (java.io.IOException e) {
			throw new TelnetException(e);
		}
	}

	void writeBoolean(boolean value) throws TelnetException {
		writeBooleanTagged(value, 1);
	}


    /**
     * Append the enum.
     * 
     * @param value Integer value to add to stream.
     */
	void writeEnumerated(int value) throws TelnetException {
		writeIntegerValue(value, 10);
	}


    /**
     * Append data.
     *
     * @param octets Data to add to stream.
     */
	void writeOctetsWithTag(byte octets[], int tag) throws TelnetException {
		writeBytesTagged(octets, tag);
	}


    /**
     * Append an OID encoded in string format
     *
     * @param oid String OID value to encode and add to stream.
     */
	void writeOidTagged(String oid, int tag) throws TelnetException {
		writeOid(parseOid(oid), tag);
	}

	void writeOidString(String oid) throws TelnetException {
		 writeOid(parseOid(oid), 6);
	}


	/**
	 * 0x30 is the constructed universal SEQUENCE tag; 0x31 below is SET.
	 */
	void setSequenceTag() throws TelnetException {
		tagNumber = 48;
	}

	void setSetTag() throws TelnetException {
		tagNumber = 49;
	}

	/**
     * Append an integer encoded in BER format.
     *
     * @param value Integer value to add to stream.
     * @param tagid Tag ident to add integer as.
     */
	void writeIntegerTagged(int value, int tagid) throws TelnetException {
		int valuelen = 4;
		int mask = 0xff800000;

		// Drops a leading byte while the top 9 bits are all 0 or all 1, giving minimal two's
		// complement. For example, 127 becomes 7F, 128 becomes 00 80, and -129 becomes FF 7F.
		while (((value & mask) == 0 || (value & mask) == mask) && valuelen > 1) {
			valuelen--;
			value = value << 8;
		}

		try {
			writeTag(buffer, tagid, valuelen);
		} catch (java.io.IOException e) {
			throw new TelnetException(e);
		}
		mask = 0xff000000;
		while (valuelen > 0) {
			buffer.write((byte) ((value & mask) >>> 24));
			value = value << 8;
			valuelen--;
		}
	}

	void writeIntegerValue(int value, int tagId) throws TelnetException {
		boolean leadingZero = false;
		int valuelen = 4;

		// Treats the value as unsigned. When the top bit is set, a 0x00 byte is prepended and 5
		// bytes are written, so 0xFFFFFFFF becomes 00 FF FF FF FF and 200 becomes 00 C8.
		if (((value & 0xff000000) >>> 24 & 0x80) != 0) {
			leadingZero = true;
			valuelen++;
		}
		int mask = 0xff800000;
		while ((value & mask) == 0 && valuelen > 1) {
			valuelen--;
			value <<= 8;
		}

		try {
			writeTag(buffer, tagId, valuelen);
		} catch (java.io.IOException e) {
			throw new TelnetException(e);
		}

		if (leadingZero) {
			buffer.write(0);
			valuelen--;
		}

		mask = 0xff000000;
		while (valuelen > 0) {
			buffer.write((byte) ((value & mask) >>> 24));
			value <<= 8;
			valuelen--;
		}
	}

	/**
     * Append a byte array encoded in BER format.
     *
     * @param ba Data to add to stream.
     */
	void writeBytesTagged(byte ba[], int tagid) throws TelnetException {
		if (ba == null) {
			throw new TelnetException(445, "Error encoding.");
		}
		try {
			writeTag(buffer, tagid, ba.length);
			buffer.write(ba);
		} catch (java.io.IOException e) {
			throw new TelnetException(e);
		}
	}



	void writeCheckedBytes(byte ba[], int tagid) throws TelnetException {
		// Rejects null, an empty array, or a first byte greater than 7. The byte is signed, so
		// 0x80 to 0xFF pass the check.
		if (ba == null || ba.length == 0 || ba[0] > 7) {
			throw new TelnetException(445, "Error encoding.");
		}
		writeBytesTagged(ba, tagid);
	}

	void writeEmptyTagged(int tagid) throws TelnetException {
		try {
			writeTag(buffer, tagid, 0);
		} catch (java.io.IOException e) {
			throw new TelnetException(e);
		}
	}

    /**
     * Append an OID given as its components.
     */

    private void writeOid(int components[], int tagId) throws TelnetException {
        int inpLen = components.length;
        int inpIndex = 0;

            // Contents are built in a local stream first so that their length is known before the
            // header is written.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            // With fewer than two components, a single 0 is written and any lone component is not
            // encoded.
            if (inpLen < 2) {
                ++inpIndex;
                buffer.write(0);                    
            } else {
                 // The first two arcs merge into one byte, e.g. 1.3 becomes 43.
                 buffer.write((40 * components[0]) + components[1]);                   
                 inpIndex += 2;
            }

        while (inpIndex < inpLen) {
                    int byteMask;
                    int currValue = components[inpIndex++];

                    // Values from 0 to 126 take one byte. Anything else, negatives included, is
                    // split into 7-bit groups.
                    if ((0 <= currValue) && (currValue < 127)) {
                        buffer.write(currValue);
                    } else {
                                byteMask = 127;
                                int maskUp = 0;
                                int maskIp = 0;
                        // find the highest 7 bit group that has bits set
                        for (int n = byteMask; n != 0; n = n << 7) {
                            if ((currValue & n) != 0) {
                                byteMask = n;
                                maskUp = maskIp;
                            }
                            maskIp += 7;
                        }

                        while (byteMask != 127) {
                                       if (byteMask == 31457280) {
                                           byteMask = 266338304;
                                       } 

                            // Every group except the last carries the continuation bit, so 200
                            // encodes as 81 48.
                            buffer.write(((currValue & byteMask) >>> maskUp) | 0x80);
                            byteMask = byteMask >>> 7;
                            maskUp -= 7;
                        }
                        buffer.write(currValue & byteMask);
                    }
                 }

            byte ba[] = buffer.toByteArray();
                
            try {
                writeTag(this.buffer, tagId, ba.length);
                this.buffer.write(ba);
            } catch (java.io.IOException e) {
                throw new TelnetException(e);
            }
    }

	void writeSubStream(BerBuffer subStream) throws TelnetException {
		try {
                        // A sub stream with tag number 0 is spliced in without a header. Otherwise
                        // its buffered size is written as a definite length.
                        if (subStream.tagNumber != 0) {
			    writeTag(buffer, subStream.tagNumber, subStream.buffer.size());
                        }
			buffer.write(subStream.buffer.toByteArray());
		} catch (java.io.IOException e) {
			throw new TelnetException(e);
		}
	}

	private static void writeTag(java.io.OutputStream out, int tag, int len) throws java.io.IOException {
		out.write(tag);
		writeLength(out, len);
	}

	private static void writeTagWithNull(java.io.OutputStream out, int tag) throws java.io.IOException {
		out.write(tag);
		// 0x80 alone is the indefinite-length marker.
		out.write(0xFF & 0x80);
	}

	private static void writeLength(java.io.OutputStream out, int len) throws java.io.IOException {
		// Here we encode the length field on 4 bytes maximum.
		if (len < 128) {
			out.write(len);
		} else {
			int numBytes = 0;
			// Compute how many bytes needed. At this end of the loop, it's the
			// max length in octets for length.
			for (int i = 0; i < 4; ++i) {
				if (len >>> (8 * i) != 0) {
					numBytes = i + 1;
				}
			}
			// Write the number of length octets
			out.write(numBytes | 0x80);
			// Write what we need of len
			for (int i = numBytes; i > 0; --i) {
				out.write(len >>> (8 * i - 8) & 0xFF);
			}
		}
	}


	/**
	 * When false, encodeResult writes the indefinite form even without an estimate.
	 */
	boolean definiteForm = true;
	void setDefiniteForm(boolean definiteForm) {
		this.definiteForm = definiteForm;
	}


	byte[] toBytes() {
		return encode();
	}

	/**
	 * Positive only after writeRawContent received a positive estimate. encodeResult then uses the
	 * indefinite form.
	 */
	int estimatedLength = 0;

    
    byte[] encode() throws TelnetException {
        return encodeResult().bytes;
    }

    EncodedResult encodeResult() throws TelnetException {
        EncodedResult result=new EncodedResult();
        if (tagNumber != 0) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                // Indefinite form writes the tag, 0x80, the contents and a 00 00 terminator. The
                // reported estimate grows by those 2 bytes.
                if (estimatedLength > 0 || !definiteForm ) {
                    writeTagWithNull(out, tagNumber);
                    result.estimatedLength = estimatedLength + 2;        // two null bytes for expected result
                } else {
                    writeTag(out, tagNumber, buffer.size());
                }
                out.write(buffer.toByteArray());
                // This is nonzero only in the indefinite branch, so the terminator is never
                // appended to a definite-length element.
                if (result.estimatedLength != 0) {
                	out.write(new byte[2]);
                }
                result.bytes = out.toByteArray();
            }
            catch (java.io.IOException e) {
                throw new TelnetException(e);
            }
            
        } else {
            // Untagged content is returned bare, and its estimate is passed on to the enclosing
            // writer.
            result.bytes = buffer.toByteArray();
            result.estimatedLength = estimatedLength;
        }
        return result;
    }

	/**
	 * This and the next three methods only set the tag that encodeResult wraps the content in.
	 */
	void wrapWithTag(int tag) {
		setTagNumber(tag);
	}

	void wrap(int tag) {
		setTagNumber(tag);
	}

	void setTag(int tag) {
		setTagNumber(tag);
	}

	void writeHeaderTag(int tag) {
		setTagNumber(tag);
	}
}
