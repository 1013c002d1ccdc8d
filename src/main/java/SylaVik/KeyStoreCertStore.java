package SylaVik;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/** The certificates of a PKCS#7 (.p7b) file or blob (store types 11, 12), read by the JDK. */
class KeyStoreCertStore extends CertificateStore {
	@Override
	void open(int storeType, byte[] store, String password) {
		try {
			for (Certificate c : CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(read(storeType, store))))
				add(((X509Certificate) c).getSubjectX500Principal().getName(), (X509Certificate) c);
		} catch (StreamException e) {
			throw e;
		} catch (Exception e) {
			throw new StreamException(e, 302, "Could not open certificate store: " + e.getMessage());
		}
	}
}
