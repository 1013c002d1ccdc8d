/*
 * A mutable set of certificate details filled through setters, one setter for each field.
 */
package SylaVik;

/** Details of a selected certificate. */
class CertificateInfo {
	byte[] encoded;
	String subject;
	String issuer;
	String serial;
	String notBefore;
	String notAfter;
	String name;
	int keyUsage;
	String algorithm;
	int version;
	String displayName;
	byte[] md5;
	byte[] sha1;
	byte[] sha256;
	String fingerprint;
	int type;

	void setEncoded(byte[] v) { encoded = v; }
	void setSubject(String v) { subject = v; }
	void setIssuer(String v) { issuer = v; }
	void setSerial(String v) { serial = v; }
	void setNotBefore(String v) { notBefore = v; }
	void setNotAfter(String v) { notAfter = v; }
	void setName(String v) { name = v; }
	void setKeyUsage(int v) { keyUsage = v; }
	void setAlgorithm(String v) { algorithm = v; }
	void setVersion(int v) { version = v; }
	void setDisplayName(String v) { displayName = v; }
	void setMd5(byte[] v) { md5 = v; }
	void setSha1(byte[] v) { sha1 = v; }
	void setSha256(byte[] v) { sha256 = v; }
	void setFingerprint(String v) { fingerprint = v; }
	void setType(int v) { type = v; }

	/**
	 * build returns this same instance without copying or checking, so later setter calls still
	 * change it, and any field never set keeps its default of null or 0.
	 */
	CertificateInfo build() {
		return this;
	}
}
