package SylaVik;

/** An {@link AsnCodec} whose content is decoded by {@link #decodeContent} and ended by {@link #finishDecode}. */
class DerElement extends AsnCodec {
	void setTag(int tag) {
		this.tag = tag;
	}

	@Override
	protected int content(byte[] b, int p) {
		return decodeContent(b, p);
	}

	protected int decodeContent(byte[] data, int offset) {
		parseValue();
		return finishDecode(data, elementEnd);
	}

	int finishDecode(byte[] data, int offset) {
		return finish(data, offset);
	}
}
