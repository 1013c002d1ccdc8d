/*
 * Decodes and encodes a SEQUENCE OF. While reading, elements are built with newElement and read
 * one after another until elementEnd. Subclasses can override newElement to choose the element
 * type.
 */
package SylaVik;

import java.util.Vector;

/** SEQUENCE OF elements made by newElement. */
class ElementSequence extends AsnCodec {
	Vector elements = new Vector();

	@Override
	protected int content(byte[] b, int p) {
		// Starts a new list so that decoding twice does not append to the old elements.
		elements = new Vector();
		while (p < elementEnd) {
			Asn1Element e = newElement();
			int q = e.read(b, p);
			// An element that consumes no bytes would loop forever, so it is treated as a decoding
			// error.
			if (q == p)
				throw new TelnetException(446, "Error decoding.");
			elements.add(e);
			p = q;
		}
		return finish(b, p);
	}

	protected Asn1Element newElement() {
		return new AsnCodec();
	}

	public void writeTo(BerBuffer buffer) throws TelnetException {
		// Children are encoded into a separate buffer first, then wrapped under this sequence's
		// tag and appended.
		BerBuffer ber = new BerBuffer();
		for (int i = 0; i < elements.size(); i++)
			((Asn1Element) elements.get(i)).encode(ber);
		ber.setTagNumber(tag);
		buffer.appendData(ber.encode());
	}

	@Override
	public void encode(BerBuffer b) throws TelnetException {
		writeTo(b);
	}
}
