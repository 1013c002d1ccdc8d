package SylaVik;

/** Loads certificates and selects one of them. */
interface CertificateProcessor {
	void process(int format, byte[] data, String password);

	CertificateInfo selectCertificate(String name, byte[] encoded);
}
