/*
 * Holds a list of key attributes and converts it to and from a single nested encoded element
 * tagged 0x30. encode writes each item into a separate encoder and appends the result to the
 * caller's encoder. decode reads nested KeyAttribute values until the nested content ends.
 */
package SylaVik;

import java.util.Vector;

/**
 * Set of key attribute entries, encoded as one constructed element.
 */
class PrivateKeyAttributes extends ContentInfo {
	Vector items = new Vector();

	public PrivateKeyAttributes() {
		tag = 0x30; // constructed SEQUENCE tag
	}

	/**
	 * Accepts any Asn1Value, but encode throws error 222 for any item that is not a KeyAttribute.
	 */
	public void addItem(Asn1Value ci) {
		items.add(ci);
	}

	@Override
	public void encode(Asn1Encoder e2) throws ExceptionUtils {
		Asn1Encoder e = new Asn1Encoder();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i) instanceof KeyAttribute) {
				((KeyAttribute) items.get(i)).encode(e);
			} else {
				throw new ExceptionUtils(222,
						"Type validation error in PrivateKeyAttributes.");
			}
		}

		e.setTag(tag);
		e2.appendEncoded(e.getBuffer(), e.getOffset(), e.getLength(), e.getTag());
	}

	@Override
	public void decode(Asn1Encoder e) throws ExceptionUtils {
		Asn1Encoder e2 = e.openNested();
		readHeader(e2);
		// Replaces existing items, so decoding into a reused object does not append to old
		// contents.
		items = new Vector();
		while (!e2.isAtEnd()) {
			KeyAttribute k = new KeyAttribute();
			k.setImplicit(false);
			k.decode(e2);
			items.add(k);
		}
		e2.closeNested();
	}
}
