package SylaVik;

/**
 * Sliding window.
 */
public class SlidingWindow
{
	private int windowSize = 0;
	private int mask = 0;
	private byte[] buffer = null;
	private int filled = 0;
	private int position = 0;
	
	/**
	 * Creates a window of the given size.
	 */
	public SlidingWindow(int size)
	{
		this.windowSize = size;
		// Wrapping with mask requires a power-of-two size: 32768 gives mask 32767, so position
		// 32768 wraps to 0.
		mask = windowSize - 1;
		buffer = new byte[windowSize];
	}

	/**
	 * Write a byte to the buffer.
	 */
	public void writeByte(int b)
	{
		// filled is not capped here; callers must check getFreeSpace before writing.
		filled++;
		buffer[position++] = (byte) b;
		position &= mask;
	}
	
	/**
	 * Copy bytes from the buffer.
	 */
	private void copyBytes(int backOffset, int writeLength, int dist)
	{
		int pos = backOffset;

		for(int i = 0; i < writeLength; i++)
		{
			buffer[position++] = buffer[pos++];
			position &= mask;
			pos &= mask;
		}
	}
	
	/** 
	 * Copy a match to the buffer.
	 *
	 */
	public void copyMatch(int length, int dist)
	{
		filled += length;		
		// The source lies dist bytes behind the write position, wrapped. With size 16, position 5
		// and dist 10, copying starts at 11.
		int oldPos = (position - dist) & mask;
		
		// If either run would cross the end of the buffer, the copy goes byte by byte with
		// wrapping.
		if(((oldPos > (windowSize - length)) || (position >= (windowSize - length))))
		{
			// slow copy
			copyBytes(oldPos, length, dist);
		}
		else
		{
			// fast copy
			if(length <= dist)
			{
				System.arraycopy(buffer, oldPos, buffer, position, length);
				position += length;
			}
			else
			{
				for(int i = 0; i < length; i++)
					buffer[position++] = buffer[oldPos + i];
			}
		}
	}
	
	/**
	 * Read from the bitbuffer into the window.
	 *
	 * @param bb  BitBuffer to read from.
	 * @param max  Max bytes to read from bb.
	 * 
	 * @return  Number of bytes read.
	 */
	public int readFrom(BitBuffer bb, int max) throws ServiceException
	{
		// The read is limited by both free space and the input available.
		int canWrite = windowSize - filled;
		
		if(canWrite < max)
			max = canWrite;
		
		if(bb.getAvailable() < max)
			max = bb.getAvailable();

		int actual;
		int dist = windowSize - position;
		
		// The read wraps: first up to the end of the buffer, then from 0. The second part is read
		// only if the first was filled completely.
		if(max > dist)
		{
			actual = bb.readBytes(buffer, position, dist);

			if(actual == dist)
				actual += bb.readBytes(buffer, 0, max - dist);
		}
		else
			actual = bb.readBytes(buffer, position, max);
		
		position = (position + actual) & mask;
		filled += actual;

		return actual;
	}
	
	/**
	 * Returns the free space.
	 */
	public int getFreeSpace()
	{
		return (windowSize - filled);
	}
	
	/**
	 * Returns the filled count.
	 */
	public int getCount()
	{
		return filled;
	}
	
	/**
	 * Read from the buffer to a byte buffer.
	 *
	 */
	public int readInto(byte[] b, int offset, int length) throws ServiceException
	{
		int end = position;
		int len = length;
		int bytesRead;

		if(len > filled)
		{
			len = filled;
		}
		else
		{
			// end is where the requested bytes stop, counted from the oldest byte. With position
			// 10, filled 8 and length 3, the oldest byte is at 2 and end is 5.
			end = (position - filled + len) & mask;
		}

		bytesRead = len;
		// When the span wraps, its tail end of the buffer comes first. With size 16, position 2,
		// filled 6 and length 6, bytes 12..15 are copied, then 0..1.
		int copy1 = len - end;
		if(copy1 > 0)
		{
			// Copy from [windowSize-copy1,windowSize) to b-array
			System.arraycopy(buffer, windowSize - copy1, b, offset, copy1);

			offset += copy1;
			len = end;
		}

		// copy from [end-len,end) to b-array
		System.arraycopy(buffer, end - len, b, offset, len);

		filled -= bytesRead;

		if(filled < 0)
			throw new ServiceException(199, "window not filled");
		
		return bytesRead;
	}
}
