/*
 * Encodes one inner element on its own, then appends its bytes under this element's tag.
 */
package SylaVik;

/** EXPLICIT context tag around one inner element. */
class ContentBuffer extends ContentInfo {
	ContentInfo content;

	ContentBuffer(int tag) {
		this.tag = tag;
	}

	@Override
	public void write(Asn1Encoder e) throws ExceptionUtils {
		Asn1Encoder inner = new Asn1Encoder();
		content.encode(inner);
		e.appendEncoded(inner.getBuffer(), inner.getOffset(), inner.getLength(), tag);
	}

	/**
	 * The caller picks the inner element's type; it is kept only after its header and content
	 * decode.
	 */
	public void decode(Asn1Encoder e, ContentInfo inner) throws ExceptionUtils {
		Asn1Encoder child = e.readNested();
		readHeader(child);
		inner.decode(child);
		content = inner;
	}
}
