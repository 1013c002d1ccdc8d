/*
 * Holds the loaded certificates with the selected name and info, plus static helpers that read
 * fields of the X.509 certificate in a CertificateHolder.
 */
package SylaVik;

import java.util.HexFormat;
import java.util.Vector;

/** Loaded certificates (CertificateEntry), the selected one and helpers that read a CertificateHolder. */
abstract class BaseCertificates {
	Vector certificates = new Vector();
	String selectedName;
	CertificateInfo selectedInfo;

	static String nameOf(CertificateHolder h) {
		return h.certificate.getSubjectX500Principal().getName();
	}

	static byte[] encodedOf(CertificateHolder h) {
		try {
			return h.certificate.getEncoded();
		} catch (Exception e) {
			// Any encoding failure surfaces as TelnetException 271, without the cause.
			throw new TelnetException(271, "Could not encode the certificate.");
		}
	}

	static String subjectOf(CertificateHolder h) {
		return nameOf(h);
	}

	static String issuerOf(CertificateHolder h) {
		return h.certificate.getIssuerX500Principal().getName();
	}

	static String serialOf(CertificateHolder h) {
		// Serial number in lowercase hexadecimal, without leading zeros.
		return h.certificate.getSerialNumber().toString(16);
	}

	static String notBeforeOf(CertificateHolder h) {
		return h.certificate.getNotBefore().toString();
	}

	static String notAfterOf(CertificateHolder h) {
		return h.certificate.getNotAfter().toString();
	}

	/** Key usage bits as in X509KeyUsage (digitalSignature 128 ... encipherOnly 1). */
	static int keyUsageOf(CertificateHolder h) {
		// getKeyUsage gives null without the extension, and then the result is 0.
		boolean[] bits = h.certificate.getKeyUsage();
		int usage = 0;
		// Bit i maps to 128 >> i: digitalSignature (index 0) is 128, keyEncipherment (index 2) is
		// 32.
		for (int i = 0; bits != null && i < 8 && i < bits.length; i++)
			if (bits[i])
				usage |= 128 >> i;
		return usage;
	}

	static String algorithmOf(CertificateHolder h) {
		return h.certificate.getSigAlgName();
	}

	static int versionOf(CertificateHolder h) {
		return h.certificate.getVersion();
	}

	static String fingerprintOf(CertificateHolder h) {
		// SHA-1 over the DER encoding, as lowercase hex.
		return HexFormat.of().formatHex(DigestUtil.digest("SHA1", encodedOf(h)));
	}
}
