/*
 * Encodes a SEQUENCE (tag 48) whose elements must all be ObjectIdentifierExtension. writeTo
 * encodes them into a separate buffer, wraps that buffer with the tag and appends the result.
 * newElement supplies the same element type.
 */
package SylaVik;

class ExtKeyUsageSequence extends ElementSequence
	{
	public ExtKeyUsageSequence()
		{
		super();
		// SEQUENCE tag
		tag
			=
			48;
		}

	@Override
	public void writeTo(BerBuffer buffer)
		throws TelnetException
		{
		BerBuffer ber = new BerBuffer();
		for (int i = 0; i < elements.size(); i++ )
			{
			if ( elements.get(i) instanceof ObjectIdentifierExtension )
				{
				ObjectIdentifierExtension newName = (ObjectIdentifierExtension) elements.get(i);
				newName.encode(ber);
				}
			else
				{
				// Because encoding goes to a separate buffer, this error leaves the caller's
				// buffer untouched.
				throw new TelnetException( 222,
					"Type validation error in ExtKeyUsage." );
				}
			}

		ber.wrapWithTag(tag);
		buffer.appendData(ber.encode());
		}


	@Override
	protected Asn1Element newElement()
		{
		return new ObjectIdentifierExtension();
		}
	}
