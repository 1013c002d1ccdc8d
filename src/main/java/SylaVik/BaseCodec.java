package SylaVik;

/** BaseSequenceDecoder whose tag is tagByte and that encodes into an EncodeBuffer. */
class BaseCodec extends BaseSequenceDecoder {
	int tagByte;

	@Override
	protected int expectedTag() {
		return tagByte;
	}

	public void encode(EncodeBuffer b) throws StreamException {
		super.encode(b);
	}
}
