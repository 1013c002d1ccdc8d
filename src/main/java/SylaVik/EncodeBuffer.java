package SylaVik;

/** BerBuffer under the name its callers use. */
class EncodeBuffer extends BerBuffer {
	EncodeBuffer() {
		super();
	}
}
