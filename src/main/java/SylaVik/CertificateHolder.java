/*
 * Wraps one parsed X509 certificate in a final field set once at construction.
 */
package SylaVik;

import java.security.cert.X509Certificate;

/** A parsed certificate. */
class CertificateHolder {
	final X509Certificate certificate;

	CertificateHolder(X509Certificate certificate) {
		this.certificate = certificate;
	}
}
