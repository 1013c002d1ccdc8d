/*
 * Holds one object identifier as a string, tagged 6, and writes and reads it through BerBuffer's
 * OID methods.
 */
package SylaVik;

/** OBJECT IDENTIFIER element. */
class AlgorithmIdentifier extends ContentInfo {
	String objectId = "";

	AlgorithmIdentifier() {
		tag = 6;
	}

	@Override
	public void write(Asn1Encoder e) throws ExceptionUtils {
		BerBuffer b = new BerBuffer();
		b.writeOidString(objectId);
		e.writeRaw(b.toBytes());
	}

	@Override
	public void read(Asn1Encoder e) throws ExceptionUtils {
		// The nested reader spans the whole element, header included, so remaining() hands
		// BerBuffer tag and length too, while the outer reader moves past it.
		objectId = new BerBuffer(e.readNested().remaining()).readOid();
	}
}
