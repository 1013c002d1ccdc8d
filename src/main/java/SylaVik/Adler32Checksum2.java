package SylaVik;

/**
 * Adler32 Checksum.
 */
public class Adler32Checksum2 implements ChecksumAlgorithm
{
	/**
	 * Both running sums are reduced modulo 65521, so each stays below 2^16.
	 */
	int MODULUS = 65521;
	int sum1 = 1;
	int sum2 = 0;
	
	/**
	 * Update the current checksum.
	 *
	 */
	public void update(byte[] b, int offset, int length)
	{
		for(int i = offset; i < offset + length; i++)
		{
			sum1 = (sum1 + (b[i] & 0xFF)) % MODULUS;
			sum2 = (sum2 + sum1) % MODULUS;
		}
	}
	
	/**
	 * Get the current checksum value.
	 *
	 * @return  The current checksum value.
	 */
  public long getValue()
  {
  	// sum2 fills the high 16 bits and sum1 the low 16; with no input this gives 1.
  	return ((long) sum2 << 16) + sum1;
  }
  
  
	/**
	 * Get the current checksum value as big-endian bytes.
	 *
	 * @return  The current checksum value.
	 */
	public byte[] toBytes()
	{
		long l = getValue();
		byte[] b = new byte[4];
		
		for(int i = 0; i < 4; i++)
		{
			int shift = (4 - 1 - i) * 8;
			b[i] = (byte) ((l >> shift) & 0xFF);
		}
		
		return b;
	}
}
