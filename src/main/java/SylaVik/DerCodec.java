package SylaVik;

/** BerCodec that encodes into a DerBuffer. */
class DerCodec extends BerCodec {
	public void encode(DerBuffer b) throws ServiceException {
		super.encode(b);
	}
}
