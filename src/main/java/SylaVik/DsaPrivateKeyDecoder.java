/*
 * Decodes a BER-encoded DSA private key into the inherited p, q, g, y and x fields, then passes
 * the password to initKey. Any decoding error is rethrown as TelnetException 280 with a
 * wrong-password message.
 */
package SylaVik;

import java.math.BigInteger;

class DsaPrivateKeyDecoder extends KeyBase
{
	DsaPrivateKeyDecoder(byte[] info, String pass)
	{
		try
		{
			BerBuffer bb;
			bb = new BerBuffer(info);
			BerBuffer b1;
			b1 = bb;
			byte[] b;
			try
			{
				b1.extractValue();
				b1.readInteger();
			}
			catch(Exception e)
			{
				throw new TelnetException(280, "Error decoding key: password was incorrect.");
			}

			b = b1.readValue();

			// Tag bit 0x10 marks a constructed element, so the parameters are wrapped together
			// with an OID. The code descends past that OID into the inner parameter sequence
			// before reading p.
			if ((b1.getTag() & 0x10) == 16)
			{
				b1 = new BerBuffer(b);
				b1.readOid();
				b = b1.readValue();
				b1 = new BerBuffer(b);
				b = b1.readValue();
			}

			if ((b1.getTag() & 0x2) != 2)
				throw new TelnetException(280, "Unknown ASN.1 format for DSA key.");

			p = new BigInteger (1, b);
			b = b1.readValue ();
			q = new BigInteger (1, b);

			b = b1.readValue ();
			g = new BigInteger (1, b);

			b = bb.readValue ();
			// octet string
			if((bb.getTag() & 0x4) == 0x4)
			{
				bb = new BerBuffer(b);
				b = bb.readValue ();
			}

			if((bb.getTag() & 0x02) != 0x02)
				throw new TelnetException(280, "Unknown ASN.1 format for DSA key.");

			// If more data follows, the integer just read is y and the next one is x. Otherwise
			// that single integer is x and y stays unset.
			if (bb.checkAvailable ())
			{
				y = new BigInteger (1, b);

				b = bb.readValue ();

				if((bb.getTag () & 0x02) != 0x02)
					throw new TelnetException(280, "Unknown ASN.1 format for DSA key.");
			}

			x = new BigInteger (1, b);
		}
		catch(Exception e)
		{
			throw new TelnetException(280, "Error decoding key: password was incorrect.");
		}

		initKey(pass);
	}
}
