/*
 * Reads four length-prefixed unsigned integers, p, q, g and y, from a packet, then applies the
 * password through the base class. Any failure while reading is turned into StreamException 280.
 */
package SylaVik;

import java.math.BigInteger;

class PasswordKeyDecoder
  extends KeyBase
{



	public PasswordKeyDecoder(PacketBuffer packet,
	                          String password)
	{

		try
		{
			// A signum of 1 makes each byte array read as a non-negative magnitude, even when its
			// top bit is set.
			p = new BigInteger(1, packet.readLengthPrefixedBytes());
			q = new BigInteger(1, packet.readLengthPrefixedBytes());
			g = new BigInteger(1, packet.readLengthPrefixedBytes());
			y = new BigInteger(1, packet.readLengthPrefixedBytes());
		}
		catch (Exception ex)
		{
			// happens when an invalid password is sent.
			throw new StreamException(280,
			                          "Error decoding key: password was incorrect.");
		}

		// Runs only after all four values have been read without error.
		super.applyPassword(password);
	}



}
