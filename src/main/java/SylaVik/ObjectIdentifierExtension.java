package SylaVik;

/**
 * Object identifier codec.
 */
class ObjectIdentifierExtension extends AsnCodec
{
	String oid;
		
	public ObjectIdentifierExtension()
	{
		// Tag 6 is the ASN.1 OBJECT IDENTIFIER tag.
		tag = 6;
	}
		
  @Override
  public void encode(BerBuffer b) throws TelnetException
  {
		b.writeOidTagged(oid, tag);
  }
  
  @Override
  protected void parseValue()
  {
  	oid = formatOid(decodeArcs());
  }
    
	/**
	 * Decode the arcs of the OID.
	 *
	 */
	private int[] decodeArcs() throws TelnetException
	{
		int i = 0;
		int idx = 0;
		// Slot 0 is left free for splitting the first subidentifier, so at most 254 subidentifiers
		// are accepted.
		int[] arr = new int[255];
		int subid;
		int count = 1;

		if(length == 0)
			throw new TelnetException(446, "Error decoding.");
		
		for(i = length; i > 0;)
		{
			// Decode base-128 number
			for(subid = 0;;)
			{
				int c = value[idx++] & 0xFF;

				// Rejects the value before the 7-bit shift whenever its top seven bits are set, so
				// subid never exceeds 32 bits.
				if((subid & 0xFE000000) != 0)
					throw new TelnetException(446, "Error decoding: subidentifier too loong.");

				subid = (subid << 7) + (c & (~0x80));
				
				--i;

				// if highbit not set, last byte
				if((c & 0x80) == 0)
					break;
			}

			// Store this subidentifier
			if(count == 255)
				throw new TelnetException(446, "Error decoding: MaxObjID value (255) has been reached.");

			arr[count++] = subid;
		}

		// first two arcs are encoded into one subidentifier
		int[] arr2 = new int[count];
		System.arraycopy(arr, 0, arr2, 0, count);
		// The first subidentifier holds two arcs: 43 becomes 1 and 3.
		int val = arr2[1];
		arr2[0] = val / 40;
		arr2[1] = val % 40;

		return arr2;
	}
	
	/**
	 * Converts an OID to a formatted string.
	 * 
	 * @return String representation of this OID.
	 */
	private static String formatOid(int[] oid)
	{
		StringBuffer sb = new StringBuffer();
		int len = oid.length;
		
		for(int i = 0; i < len; i++)
		{
			// Masking prints values at or above 2^31 as positive numbers.
			sb.append(0xffffffffL & oid[i]);
				
			if(i < len - 1)
				sb.append('.');
		}

		return sb.toString();
	}
}
