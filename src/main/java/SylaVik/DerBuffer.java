package SylaVik;

/** BerBuffer under the name its callers use. */
class DerBuffer extends BerBuffer {
	DerBuffer() {
		super();
	}
}
