package SylaVik;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HexFormat;

/**
 * A certificate store opened from a file or a blob (by the store type code; even codes
 * up to 18 and 11 are files), holding named certificates of which one is selected.
 */
abstract class CertificateStore {
	protected final ArrayList<String> aliases = new ArrayList<String>();
	protected final ArrayList<X509Certificate> certificates = new ArrayList<X509Certificate>();
	protected X509Certificate certificate;
	protected PublicKey publicKey;

	abstract void open(int storeType, byte[] store, String password);

	static boolean isFile(int storeType) {
		return storeType == 11 || storeType == 13 || (storeType % 2 == 0 && storeType >= 2 && storeType <= 18 && storeType != 10 && storeType != 12);
	}

	/** The store's bytes: the file named by the store bytes, or the store bytes themselves. */
	static byte[] read(int storeType, byte[] store) {
		if (!isFile(storeType))
			return store;
		File file = new File(CertificateUtil.decodeString(store));
		try {
			return Files.readAllBytes(file.toPath());
		} catch (Exception e) {
			throw new StreamException(e, 305, "Could not read file (" + file.getName() + ").");
		}
	}

	protected void add(String alias, X509Certificate cert) {
		aliases.add(alias);
		certificates.add(cert);
	}

	/** Selects the certificate named by alias ("*" or "": the first), by alias or by subject. */
	ContentPart findEntry(String alias, byte[] certBytes) {
		int found = -1;
		for (int i = 0; i < certificates.size() && found < 0; i++) {
			String subject = certificates.get(i).getSubjectX500Principal().getName();
			if (alias == null || alias.length() == 0 || alias.equals("*") || alias.equalsIgnoreCase(aliases.get(i))
					|| CertificateUtil.nameMatches(subject, alias))
				found = i;
		}
		ContentPart part = new ContentPart();
		if (found < 0) {
			if (publicKey == null && !hasPrivateKey(""))
				throw new StreamException(272, "Cannot find specified certificate.");
			if (publicKey != null) { // a key without a certificate
				part.setMimeType(publicKey.getAlgorithm());
				part.setOwner(publicKey.getFormat());
			}
			return part;
		}
		certificate = certificates.get(found);
		part.setPath(aliases.get(found));
		part.setTarget(aliases.get(found));
		part.setCharset(certificate.getSubjectX500Principal().getName());
		part.setMimeType(certificate.getPublicKey().getAlgorithm());
		part.setOwner(certificate.getType());
		part.setEncryptionAlgorithm(certificate.getSigAlgName());
		try {
			part.setData(certificate.getEncoded());
		} catch (Exception e) {
			throw new StreamException(e, 271, "Could not encode the certificate.");
		}
		return part;
	}

	Certificate[] getCertificateChain(String path) {
		return certificate == null ? new Certificate[0] : new Certificate[] { certificate };
	}

	String getCertificateType(String path) {
		return certificate == null ? "" : certificate.getType();
	}

	boolean hasPrivateKey(String path) {
		return false;
	}

	/** SHA-1 thumbprint of the selected certificate, in hex. */
	String getFingerprint(String alias, byte[] certBytes) {
		if (certificate == null)
			return "";
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded()));
		} catch (Exception e) {
			throw new StreamException(e, 271, "Could not compute the fingerprint.");
		}
	}

	/** 1 RSA, 2 DSA, -1 other or none. */
	int getKeyType() {
		PublicKey key = getPublicKey("", EMPTY);
		String alg = key == null ? "" : key.getAlgorithm();
		return alg.equals("RSA") ? 1 : alg.equals("DSA") ? 2 : -1;
	}

	private static final byte[] EMPTY = new byte[0];

	PrivateKey getPrivateKey(String path, String password) {
		return null;
	}

	PublicKey getPublicKey(String alias, byte[] certBytes) {
		return certificate != null ? certificate.getPublicKey() : publicKey;
	}

	X509Certificate getCertificate() {
		return certificate;
	}

	void setCertificate(X509Certificate cert) {
		certificate = cert;
		add(cert.getSubjectDN().getName(), cert);
	}
}
