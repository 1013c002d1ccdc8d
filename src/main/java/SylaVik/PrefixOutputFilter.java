/*
 * DER element with tag 48 made of a header element followed by a body element. Encoding writes
 * both into a buffer wrapped with the tag. Decoding stops at the first incomplete part and returns
 * the offset reached; once both parts are complete it finishes through finishDecode.
 */
package SylaVik;

class PrefixOutputFilter
  extends AsnElement
{

	AsnHeaderElement headerFilter = new AsnHeaderElement();
	AsnBodyElement          bodyFilter = new AsnBodyElement();


	public PrefixOutputFilter()
	{

		tag = 48;
	}



	@Override
	public void encode(AsnBuffer buffer)
	  throws StreamException
	{

		AsnBuffer buf = new AsnBuffer();

		headerFilter.encode(buf);
		bodyFilter.encode(buf);

		buf.encloseWithTag(tag);
		buffer.appendData(buf.encode());
	}



	@Override
	protected int decodeContent(byte[] data, int offset)
	{

		int bitsSkipped = headerFilter.decode(data, offset);

		if (!headerFilter.complete)
			return bitsSkipped;

		bitsSkipped = bodyFilter.decode(data, bitsSkipped);

		if (!bodyFilter.complete)
			return bitsSkipped;

		return finishDecode(data, bitsSkipped);
	}



}
