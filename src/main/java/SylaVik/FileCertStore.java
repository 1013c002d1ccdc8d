/*
 * Loads a store by testing its text. A leading "ssh-" means an OpenSSH public key line and a
 * "-----BEGIN" marker means PEM. Anything else is tried as a DER X.509 certificate and then as a
 * DER public key. Certificates go to the inherited add under their subject name. Keys go into
 * publicKey and privateKey, which hasPrivateKey and getPrivateKey report for any path. open fails
 * with code 302 when nothing was loaded, and a PEM object that cannot be decoded fails with code
 * 280.
 */
package SylaVik;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.crypto.util.OpenSSHPublicKeyUtil;
import org.bouncycastle.crypto.util.SubjectPublicKeyInfoFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

/**
 * Certificates and keys of a PEM file or blob (certificates, private keys, encrypted with
 * the password or not, public keys), a DER certificate or public key, or an SSH public key.
 */
class FileCertStore extends CertificateStore {
	private static final BouncyCastleProvider BC = new BouncyCastleProvider();
	private PrivateKey privateKey;

	@Override
	void open(int storeType, byte[] store, String password) {
		byte[] data = read(storeType, store);
		// ISO-8859-1 maps each byte to one char, so binary DER input decodes without error; the
		// text only serves the prefix tests, and readDer gets the raw bytes.
		String text = new String(data, StandardCharsets.ISO_8859_1).trim();
		try {
			if (text.startsWith("ssh-")) {
				// An SSH key line is the type, a base64 blob and an optional comment. The second
				// field, the blob, is decoded and converted to a Java public key.
				String[] parts = text.split("\\s+");
				SubjectPublicKeyInfo info = SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(
						OpenSSHPublicKeyUtil.parsePublicKey(java.util.Base64.getDecoder().decode(parts[1])));
				publicKey = new JcaPEMKeyConverter().getPublicKey(info);
			} else if (text.contains("-----BEGIN")) {
				readPem(text, password);
			} else {
				readDer(data);
			}
		} catch (StreamException e) {
			// StreamExceptions from the readers pass through with their own code, such as 280; any
			// other failure is wrapped with code 302.
			throw e;
		} catch (Exception e) {
			throw new StreamException(e, 302, "Could not open certificate store: " + e.getMessage());
		}
		// Parsing without an exception is not enough. For example, a PEM text whose blocks are all
		// of unhandled types still fails here.
		if (certificates.isEmpty() && publicKey == null && privateKey == null)
			throw new StreamException(302, "Could not open certificate store: no certificate or key found.");
	}

	private void readPem(String text, String password) throws Exception {
		JcaPEMKeyConverter keys = new JcaPEMKeyConverter();
		// A null password is passed on as an empty one.
		char[] pw = password == null ? new char[0] : password.toCharArray();
		PEMParser parser = new PEMParser(new StringReader(text));
		// Reads every PEM block in order. Each certificate is added, a later key replaces an
		// earlier one, and blocks of other types are skipped.
		for (Object o; (o = parser.readObject()) != null;) {
			try {
				if (o instanceof X509CertificateHolder) {
					X509Certificate c = new JcaX509CertificateConverter().getCertificate((X509CertificateHolder) o);
					add(c.getSubjectX500Principal().getName(), c);
				} else if (o instanceof SubjectPublicKeyInfo) {
					publicKey = keys.getPublicKey((SubjectPublicKeyInfo) o);
				} else if (o instanceof PrivateKeyInfo) {
					privateKey = keys.getPrivateKey((PrivateKeyInfo) o);
				} else if (o instanceof PEMKeyPair) {
					setKeyPair((PEMKeyPair) o, keys);
				} else if (o instanceof PEMEncryptedKeyPair) {
					setKeyPair(((PEMEncryptedKeyPair) o).decryptKeyPair(new JcePEMDecryptorProviderBuilder().setProvider(BC).build(pw)), keys);
				} else if (o instanceof PKCS8EncryptedPrivateKeyInfo) {
					privateKey = keys.getPrivateKey(((PKCS8EncryptedPrivateKeyInfo) o).decryptPrivateKeyInfo(
							new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(BC).build(pw)));
				}
			} catch (Exception e) {
				// Any failure while converting or decrypting a block is reported as code 280 with
				// the password message, whatever its cause.
				throw new StreamException(e, 280, "Error decoding key: password was incorrect.");
			}
		}
	}

	private void setKeyPair(PEMKeyPair pair, JcaPEMKeyConverter keys) throws Exception {
		// A key pair, plain or decrypted, sets both the private and the public key.
		privateKey = keys.getPrivateKey(pair.getPrivateKeyInfo());
		publicKey = keys.getPublicKey(pair.getPublicKeyInfo());
	}

	private void readDer(byte[] data) throws Exception {
		try {
			X509Certificate c = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(data));
			add(c.getSubjectX500Principal().getName(), c);
		} catch (Exception notCertificate) {
			// Input that is not a certificate is read as a DER SubjectPublicKeyInfo. If that fails
			// too, its exception reaches open and becomes code 302.
			publicKey = new JcaPEMKeyConverter().getPublicKey(SubjectPublicKeyInfo.getInstance(data));
		}
	}

	@Override
	boolean hasPrivateKey(String path) {
		// The path is ignored; the store holds at most one private key.
		return privateKey != null;
	}

	@Override
	PrivateKey getPrivateKey(String path, String password) {
		// The password is ignored here; encrypted keys were already decrypted in open with the
		// password given there.
		return privateKey;
	}
}
