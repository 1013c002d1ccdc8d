package SylaVik;

/** {@link BerBuffer} under the name its callers use. */
class AsnBuffer extends BerBuffer {
	void encloseWithTag(int tag) {
		setTagNumber(tag);
	}
}
