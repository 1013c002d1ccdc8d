package SylaVik;

/**
 * Subclass of ContentInfo which represents a block of bytes.
 */
class ByteBlockData extends ContentInfo
{
	byte[] data = new byte[ 0 ];

	/**
	 * Creates an empty block
	 **/
	public ByteBlockData()
	{
		contentType = 4;
	}

	/**
	 * Creates a block based on the specified byte[]
	 **/
	public ByteBlockData( byte[] b )
	{
		contentType = 4;
		// The array is kept as given, not copied, so later changes to it show up in write.
		data = b;
	}

	@Override
	public void write( Asn1Encoder e )
		throws ExceptionUtils
	{
		e.writeTagged( data, 4 );
	}

	/**
	 * Reads the bytes from the specified Asn1Encoder.
	 **/
	@Override
	public void read( Asn1Encoder e )
		throws ExceptionUtils
	{
		data = e.readOctets();

		finishRead( e );

	}
}
