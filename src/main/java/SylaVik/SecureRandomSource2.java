/*
 * Supplies random bytes from one SecureRandom created at construction. fillRange fills a temporary
 * array of len bytes and copies it into b at off, leaving the rest of b untouched.
 */
package SylaVik;

import java.security.SecureRandom;

public class SecureRandomSource2 extends RandomSource
	{
	private SecureRandom m_randomGenerator = null;

	public SecureRandomSource2()
		{
		m_randomGenerator = new SecureRandom();
		}

	@Override
	public void fillRandom(byte[] b)
		{
		m_randomGenerator.nextBytes(b);
		}

	@Override
	public void fillBytes(byte[] b)
		{
		fillRandom(b);

		}

	public void fillRange(byte[] b,
				 int off,
				 int len)
		{
		byte[] rnd = new byte[len];
		fillRandom(rnd);
		System.arraycopy(rnd,
			0,
			b,
			off,
			len);
		}
	}
