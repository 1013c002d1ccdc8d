package SylaVik;

import java.util.Vector;

/** PKCS#7 signed data: its certificates (CertificateHolder). */
class SignedData {
	Vector certificates = new Vector();
}
