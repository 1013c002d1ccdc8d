package SylaVik;

import java.math.BigInteger;

class PasswordKeyDecoder
  extends PasswordProtectedKey
{



	public PasswordKeyDecoder(PacketBuffer packet,
	                          String password)
	{

		try
		{
			p = new BigInteger(1, packet.readBytes());
			q = new BigInteger(1, packet.readBytes());
			g = new BigInteger(1, packet.readBytes());
			y = new BigInteger(1, packet.readBytes());
		}
		catch (Exception ex)
		{
			// happens when an invalid password is sent.
			throw new StreamException(280,
			                          "Error decoding key: password was incorrect.");
		}

		super.applyPassword(password);
	}



}
