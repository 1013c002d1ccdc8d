/*
 * Packs bit fields into an int accumulator, lowest bits first, and spills each full 16 bits into
 * the byte array as two bytes, low byte first. flushBits writes a partial tail of one or two
 * bytes. readBytes drains stored bytes to a caller. Both paths share the positions and the
 * accumulator, so pending bits reach a reader only after flushBits or the one-byte spill in
 * readBytes.
 */
package SylaVik;

/*
 * Collects bits least significant first and stores them as
 * little-endian 16-bit words in a growable byte buffer.
 */
public class BitBuffer2
	{
	public static final int INITIAL_CAPACITY = 32768+ 300;

	protected byte[] buffer = new byte[INITIAL_CAPACITY];

	int readPos;

	int writePos;

	int bitAccumulator;

	int bitCount;

	/**
	 * Keeps 20 bytes of slack so writeBits can grow the array before writing, instead of running
	 * past its end.
	 */
	int growThreshold = INITIAL_CAPACITY - 20;

	public void reset()
		{
		readPos
			=
			0;
		writePos
			=
			0;
		bitCount
			=
			bitAccumulator
				=
				0;
		}

	public void grow()
		{
		byte[] newBuf = new byte[buffer.length * 2];
		System.arraycopy(buffer,
			0,
			newBuf,
			0,
			buffer.length);
		buffer = newBuf;
		growThreshold
			=
			buffer.length - 20;
		}

	public void flushBits()
		{
		if ( writePos == buffer.length )
			{
			grow();
			}
		if ( bitCount > 0 )
			{
			buffer[writePos++]
				=
				(byte) bitAccumulator;
			}
		if ( bitCount > 8 )
			{
			buffer[writePos++]
				=
				(byte) ( bitAccumulator >> 8 );
			}
		bitCount
			=
			bitAccumulator
				=
				0;
		}

	public void writeBits(int val,
		int bits)
		{
		// Example: with 5 bits pending, writing 3 in 2 bits ORs 3<<5 into the accumulator and
		// leaves 7 bits pending.
		bitAccumulator
			|=
			val << bitCount;
		bitCount += bits;
		if ( bitCount >= 16 )
			{
			if ( writePos > growThreshold )
				{
				grow();
				}
			buffer[writePos++]
				=
				(byte) bitAccumulator;
			buffer[writePos++]
				=
				(byte) ( bitAccumulator >> 8 );
			bitAccumulator >>>= 16;
			bitCount -= 16;
			}
		}

	public boolean isEmpty()
		{
		return writePos == 0;
		}

	public int readBytes(byte[] dst,
		int i,
		int bytes)
		{
		if ( bitCount >= 8 )
			{
			buffer[writePos++]
				=
				(byte) bitAccumulator;
			bitAccumulator >>>= 8;
			bitCount -= 8;
			}
		int amount = Math.min(bytes,
			writePos - readPos);
		System.arraycopy(buffer,
			readPos,
			dst,
			i,
			amount);
		readPos += amount;
		if ( readPos == writePos )
			{
			readPos
				=
				writePos
					=
					0;
			}
		return amount;
		}
	}
