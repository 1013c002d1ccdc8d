package SylaVik;

/** The OCTET STRING that ends an element. */
class DerTrailerElement extends DerElement {
	DerTrailerElement() {
		tag = 4;
	}
}
