package SylaVik;

/** {@link DerElement} encoding into an {@link AsnBuffer}. */
class AsnElement extends DerElement {
	public void encode(AsnBuffer buffer) throws StreamException {
		super.encode(buffer);
	}
}
