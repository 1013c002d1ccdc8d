package SylaVik;

/**
 * ASN.1 element read from and written to an Asn1Encoder. By default it holds any
 * element as its tag and content. Subclasses override one pair of hooks:
 * writeTo/readFrom, encode/decode or write/read.
 */
abstract class ContentInfo extends Asn1Value {
	int tag;
	int contentType;
	byte[] value = new byte[0];

	public void writeTo(Asn1Encoder e) throws ExceptionUtils {
		encode(e);
	}

	public void encode(Asn1Encoder e) throws ExceptionUtils {
		write(e);
	}

	public void write(Asn1Encoder e) throws ExceptionUtils {
		e.appendEncoded(value, 0, value.length, tag);
	}

	public void readFrom(Asn1Encoder e) throws ExceptionUtils {
		decode(e);
	}

	public void decode(Asn1Encoder e) throws ExceptionUtils {
		read(e);
	}

	public void read(Asn1Encoder e) throws ExceptionUtils {
		value = e.readBytes();
		tag = e.getTag();
	}

	/** Reads the element's header from its own reader and checks the tag. */
	protected void readHeader(Asn1Encoder e) throws ExceptionUtils {
		e.readHeader();
		if (tag != 0 && e.getTag() != tag)
			throw new ExceptionUtils(446, "Error decoding: unexpected tag " + e.getTag() + ".");
	}

	protected void verifyTag(Asn1Encoder e) throws ExceptionUtils {
		readHeader(e);
	}

	protected void checkTag(Asn1Encoder e) throws ExceptionUtils {
		readHeader(e);
	}

	protected void finishRead(Asn1Encoder e) throws ExceptionUtils {
	}
}
