/*
 * Loads a JDK KeyStore of the type that storeType selects and registers each X.509 certificate
 * under its alias through add. Afterwards, chain, key-entry and private-key lookups go to that
 * keystore. A missing keystore or a lookup error falls back to the base class, or gives false, or
 * raises a StreamException.
 */
package SylaVik;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;

/** Store read through the JDK KeyStore: PKCS#12 (types 2, 3), JKS (4, 5), Windows stores (0, 1). */
class DefaultCertStore extends CertificateStore {
	protected KeyStore keyStore;

	@Override
	void open(int storeType, byte[] store, String password) {
		// Types 0 and 1 select the Windows stores, 2 and 3 select PKCS12, and any other value
		// selects JKS.
		String type = storeType == 2 || storeType == 3 ? "PKCS12" : storeType == 0 ? "Windows-MY" : storeType == 1 ? "Windows-ROOT" : "JKS";
		try {
			keyStore = KeyStore.getInstance(type);
			// The Windows stores are loaded with a null stream. Every other type is loaded from
			// the bytes that read returns. A null password is passed as null.
			keyStore.load(storeType <= 1 ? null : new ByteArrayInputStream(read(storeType, store)),
					password == null ? null : password.toCharArray());
			// Entries whose certificate is not X.509, or which have no certificate at all, are
			// skipped.
			for (String alias : Collections.list(keyStore.aliases()))
				if (keyStore.getCertificate(alias) instanceof X509Certificate)
					add(alias, (X509Certificate) keyStore.getCertificate(alias));
		} catch (StreamException e) {
			// A StreamException is rethrown unchanged, so its code is kept instead of being
			// wrapped as 302.
			throw e;
		} catch (Exception e) {
			throw new StreamException(e, 302, "Could not open certificate store: " + e.getMessage());
		}
	}

	@Override
	Certificate[] getCertificateChain(String path) {
		try {
			Certificate[] chain = keyStore == null ? null : keyStore.getCertificateChain(path);
			// A null chain, or a keystore that was never opened, defers to the base class. Any
			// lookup exception does the same.
			return chain != null ? chain : super.getCertificateChain(path);
		} catch (Exception e) {
			return super.getCertificateChain(path);
		}
	}

	@Override
	boolean hasPrivateKey(String path) {
		try {
			return keyStore != null && keyStore.isKeyEntry(path);
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	PrivateKey getPrivateKey(String path, String password) {
		try {
			// A null password becomes an empty char array. Any failure is reported as code 280, a
			// wrong password, including an entry that is not a PrivateKey.
			return keyStore == null ? null : (PrivateKey) keyStore.getKey(path, password == null ? new char[0] : password.toCharArray());
		} catch (Exception e) {
			throw new StreamException(e, 280, "Error decoding key: password was incorrect.");
		}
	}
}
