package SylaVik;

/** BerBuffer writer: writeInt sets the outer tag, write appends encoded bytes. */
class OutputBuffer extends BerBuffer {
	OutputBuffer() {
		super();
	}

	void writeInt(int tag) {
		setTagNumber(tag);
	}

	void write(byte[] b) throws TelnetException {
		writeBytes(b);
	}

	byte[] toByteArray() throws TelnetException {
		return toBytes();
	}
}
