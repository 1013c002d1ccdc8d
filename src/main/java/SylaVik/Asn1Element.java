package SylaVik;

/** One BER element that decodes from a byte array and encodes into a BerBuffer. */
abstract class Asn1Element {
	abstract int read(byte[] b, int i);

	abstract void encode(BerBuffer b) throws TelnetException;
}
