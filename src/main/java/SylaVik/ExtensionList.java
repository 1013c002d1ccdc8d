/*
 * Holds certificate extensions and encodes or decodes them as one ASN.1 SEQUENCE. writeTo encodes
 * each extension into a scratch encoder and appends the result under the sequence tag. readFrom
 * enters the element, checks its tag and reads extensions until the element is exhausted.
 */
package SylaVik;

import java.util.Vector;

class ExtensionList extends ContentInfo {
	Vector	    extensions = new Vector();

	public ExtensionList(){
		tag = 48; // ASN.1 SEQUENCE tag (0x30)
	}

	public void addExtension(CertExtension extension){
		extensions.add(extension);
	}

	@Override
	public void writeTo(Asn1Encoder encoder) throws ExceptionUtils{
		Asn1Encoder t = new Asn1Encoder();
		for (int i=0; i<extensions.size(); i++){
			// extensions is a raw Vector visible to the package, so each entry is type-checked
			// before encoding; any other object aborts with error 222.
			if (!(extensions.get(i) instanceof CertExtension)){
				throw new ExceptionUtils(222, "Type validation error in Extensions.");
			}
			((CertExtension)extensions.get(i)).writeTo(t);
		}
		t.setTag(tag);
		encoder.appendEncoded(t.getBuffer(), t.getOffset(), t.getLength(), t.getTagCode());
	}

	@Override
	public void readFrom(Asn1Encoder decoder) throws ExceptionUtils{
		Asn1Encoder data = decoder.enterElement();
		verifyTag(data);
		extensions = new Vector();
		while (!data.isAtEnd()){
			CertExtension ext = new CertExtension();
			ext.readFrom(data);
			extensions.add(ext);
		}
		data.leaveElement();
	}

}
