package SylaVik;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/** A PKCS#7 structure parsed by the JDK; its content is SignedData, or null when it is not PKCS#7 signed data. */
class Pkcs7Blob {
	static class Content {
		Object content;
	}

	Content contentInfo = new Content();

	void parse(byte[] data) {
		try {
			SignedData signed = new SignedData();
			for (Certificate c : CertificateFactory.getInstance("X.509").generateCertPath(new ByteArrayInputStream(data), "PKCS7").getCertificates())
				signed.certificates.add(new CertificateHolder((X509Certificate) c));
			contentInfo.content = signed;
		} catch (Exception e) {
			contentInfo.content = null;
		}
	}
}
