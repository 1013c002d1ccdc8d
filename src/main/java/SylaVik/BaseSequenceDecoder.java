package SylaVik;

/** AsnCodec of a constructed element whose content hook is parseAt, ending with decodeBody. */
class BaseSequenceDecoder extends AsnCodec {
	int headerTag;

	@Override
	protected int expectedTag() {
		return headerTag;
	}

	@Override
	protected int content(byte[] b, int p) {
		return parseAt(b, p);
	}

	protected int parseAt(byte[] b, int p) {
		return decodeBody(b, p);
	}

	int decodeBody(byte[] b, int p) {
		return finish(b, p);
	}
}
