package SylaVik;

/**
 * AsnCodec whose tag is authLength: processBytes reads the header, skipBytes the content
 * (all of it by default) and processTrailer completes the element.
 */
class BlockCodec extends AsnCodec {
	int authLength;

	@Override
	protected int expectedTag() {
		return authLength;
	}

	int processBytes(byte[] b, int i) throws ServiceException {
		return read(b, i);
	}

	@Override
	protected int content(byte[] b, int p) {
		int q = skipBytes(b, p);
		return q >= elementEnd ? processTrailer(b, q) : q;
	}

	protected int skipBytes(byte[] b, int p) {
		return elementEnd;
	}

	int processTrailer(byte[] b, int p) throws ServiceException {
		return finish(b, p);
	}

	public void encodeTo(OutputBuffer os) throws ServiceException {
		encode(os);
	}
}
