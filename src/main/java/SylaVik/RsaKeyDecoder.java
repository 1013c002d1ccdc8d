/*
 * Reads an RSA modulus and exponent from DER bytes, then stores the password. It unwraps an outer
 * sequence, optionally skips a leading constructed element, and unwraps a BIT STRING to reach the
 * inner sequence. It then requires an INTEGER before taking two unsigned integers.
 */
package SylaVik;

import java.math.BigInteger;

class RsaKeyDecoder extends RsaKeyBase
	{

	public RsaKeyDecoder(byte[] b,
		 String password)
		{
		Asn1Encoder asn = new Asn1Encoder(b);
		byte[] tmp = null;

		try
			{
			asn.readSequence();
			tmp
				=
				asn.readBytes();
			}
		catch ( Exception e )
			{
			throw new ExceptionUtils(280,
				"Error decoding key: password was incorrect.");
			}

		// When the element just read is constructed, it is discarded and the next element of the
		// outer sequence is taken instead.
		if ( ( asn.getTag() & 0x10 ) == 16 )
			{
			Asn1Encoder tmp2 = new Asn1Encoder(tmp);
			tmp2.readHeader();
			tmp2.skipValue();
			tmp
				=
				asn.readBytes();
			}
		// A BIT STRING's first content byte is its unused-bit count, so parsing of the inner
		// sequence starts one byte later.
		if ( ( asn.getTag() & 3 ) == 3 )
			{
			// Unused bits != 0 ?
			byte unusedBits = tmp[0];
			asn
				=
				new Asn1Encoder(CodecUtil.copyRange(tmp,
					1,
					tmp.length - 1));
			asn.readSequence();
			tmp
				=
				asn.readBytes();
			}

		if ( ( asn.getTag() & 2 ) != 2 )
			throw new ExceptionUtils(280,
				"Unknown ASN.1 format for RSA key.");

		try
			{
			// Signum 1 keeps both values non-negative even when their top byte has its high bit
			// set.
			modulus
				=
				new BigInteger(1,
					tmp);
			this.exponent
				=
				new BigInteger(1,
					asn.readBytes());
			}
		catch ( Exception e )
			{
			throw new ExceptionUtils(280,
				"Error decoding key: password was incorrect.");
			}

		setPassword(password);
		}
	}
