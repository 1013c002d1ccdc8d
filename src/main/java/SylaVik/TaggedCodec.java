package SylaVik;

/** EXPLICIT context tag around one inner codec (ChainedCodec under its callers' names). */
class TaggedCodec extends ChainedCodec {
	BlockCodec element;

	TaggedCodec(int tag) {
		super(tag);
	}

	int read(byte[] b, int i, BlockCodec inner) {
		int r = processWith(b, i, inner);
		// Exposes chained, as processWith left it, under the name callers read.
		element = chained;
		return r;
	}

	@Override
	public void encode(BerBuffer b) throws TelnetException {
		OutputBuffer os = new OutputBuffer();
		encodeTo(os);
		b.appendData(os.toByteArray());
	}
}
