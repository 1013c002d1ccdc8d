package SylaVik;

/*
 * A codec whose processing is followed by a chained inner codec.
 */

class ChainedCodec extends BlockCodec
{


    BlockCodec chained = null;


    public ChainedCodec ()
    {
	authLength = 160; // assign default size
    }


    public ChainedCodec (int authLength)
    {
	this.authLength = authLength;
    }


    @Override
    public void encodeTo (OutputBuffer os) throws ServiceException
    {		
		OutputBuffer os1 = new OutputBuffer();
	
		// let the chained codec write into a temporary buffer
		chained.encodeTo(os1);
	
		os1.writeInt(authLength);
	
		// copy the collected data to the given output
		os.write(os1.toByteArray());
    }


    @Override
    public int processBytes (byte content[], int offset) throws ServiceException
    {
	if (complete)
	    return offset;

	/* process the data normally first */
	offset = super.processBytes (content, offset);

	if (chained == null)
		chained = new BlockCodec ();
		
		
		offset = this.chained.processBytes (content, offset);
		
		/* once the chained codec is complete, handle the trailer */
		if (this.chained.complete)
			return this.processTrailer (content, offset);

		return offset;
    }


    public int processWith (byte content[], int offset, BlockCodec chained) throws ServiceException
    {
	offset = super.processBytes (content, offset);

	if(this.chained ==null)
		this.chained = chained;

	offset = this.chained.processBytes (content, offset);
	

	if (this.chained.complete)
		return this.processTrailer (content, offset);

	return offset;
    }


    @Override
    protected int skipBytes (byte[] bdata, int offset)
    {
	// we do not want to skip any data
	return offset;
    }

}
