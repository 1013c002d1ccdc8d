package SylaVik;

/** Encoded bytes and, for the indefinite form, the expected length. */
class EncodedResult {
	byte[] bytes = new byte[0];
	int estimatedLength = 0;
}
