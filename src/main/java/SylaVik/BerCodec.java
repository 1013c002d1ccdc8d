package SylaVik;

/** AsnCodec whose content hook is decode(byte[],int), ending with finishDecode. */
class BerCodec extends AsnCodec {
	@Override
	protected int content(byte[] b, int p) {
		return decode(b, p);
	}

	@Override
	protected int decode(byte[] b, int p) {
		return finishDecode(b, p);
	}

	int finishDecode(byte[] b, int p) {
		return finish(b, p);
	}
}
