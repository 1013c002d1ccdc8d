/*
 * Wraps one certificate entry held in a certificate store and answers questions about it. The
 * parameterized constructors record the store settings, pick a CertificateStore implementation
 * from the numeric store type, open it, and look up a ContentPart entry by alias and certificate
 * bytes. Most getters then read from that ContentPart or pass its path to the store. The
 * no-argument constructor leaves the store null, so store-backed getters return null, empty or
 * zero until setCertificate installs a default store. Certificate bytes and key type are computed
 * on first request and cached in their fields.
 */
package SylaVik;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Vector;

public class CertificateEntry extends SecurityObject {
	/**
	 * Parallel to keyUsageNames: the flag at each index has its display label at the same index of
	 * the other array, eight entries in each.
	 */
	protected final static int[] keyUsageBits = { org.bouncycastle.jce.X509KeyUsage.digitalSignature,
			org.bouncycastle.jce.X509KeyUsage.nonRepudiation, org.bouncycastle.jce.X509KeyUsage.keyEncipherment,
			org.bouncycastle.jce.X509KeyUsage.dataEncipherment, org.bouncycastle.jce.X509KeyUsage.keyAgreement,
			org.bouncycastle.jce.X509KeyUsage.keyCertSign, org.bouncycastle.jce.X509KeyUsage.cRLSign,
			org.bouncycastle.jce.X509KeyUsage.encipherOnly };
	protected final static String[] keyUsageNames = { "Digital Signatures", "Key Authentication", "Key Encryption",
			"Data Encryption", "Key Agreement", "Certificate Signing", "Key Signing", "Encryption Only" };

	private byte[] certificateBytes = EMPTY_BYTES;
	private byte[] storeType = ByteUtils.toBytes("MY");
	private String privateKeyPassword = "";
	private String storedSubjectName = "";
	private String password = "";
	private String alias = "";
	/**
	 * -1 means not yet computed; getKeyType fills it on first call.
	 */
	private int keyType = -1;
	private int storeTypeCode = 0;
	private ContentPart keyInfo = null;
	private Vector certificates = null;
	private CertificateStore keyStore = null;
	private boolean useDefaults = false;
	private boolean initialized = false;

	public CertificateEntry() {
		useDefaults = true;
		keyInfo = new ContentPart();
	}

	/**
	 * this() creates an empty ContentPart first; initialize then replaces it with the entry the
	 * store finds.
	 */
	public CertificateEntry(int storeTypeCode, byte[] storeType, String password, String alias, byte[] certBytes) {
		this();
		useDefaults = false;
		initialize(storeTypeCode, storeType, password, alias, certBytes);
	}

	public CertificateEntry(int storeTypeCode, byte[] storeType, String password, String alias) {
		this(storeTypeCode, storeType, password, alias, EMPTY_BYTES);
	}

	/**
	 * Uses store type 9 with the given bytes as store data. Unless legacy mode is on,
	 * selectKeyStore then picks a file store and copies those bytes into certificateBytes.
	 */
	public CertificateEntry(byte[] certBytes) {
		this(9, certBytes, "", "*", EMPTY_BYTES);
	}

	/**
	 * The fields must be assigned before selectKeyStore, which reads the code, store bytes and
	 * password and may overwrite certificateBytes. The lookup after it therefore sees those
	 * possibly replaced bytes.
	 */
	private void initialize(int storeTypeCode, byte[] storeType, String password, String alias, byte[] certBytes) {
		this.storeTypeCode = storeTypeCode;
		this.storeType = ByteUtils.copy(storeType);
		this.password = password;
		this.alias = alias;
		this.certificateBytes = ByteUtils.copy(certBytes);
		// default private key password to certificate store password
		this.privateKeyPassword = password;

		selectKeyStore();
		keyInfo = keyStore.findEntry(alias, certificateBytes);
		// may be wildcard or empty
		this.storedSubjectName = alias;
		initialized = true;
	}

	/**
	 * The checks run in order, so codes 11 and 12 get a keystore-backed store even in legacy mode,
	 * and legacy mode sends every other code to the default store. With legacy mode off, only
	 * codes 0, 1 and negative codes reach the exception. Example: code 7 with non-empty store
	 * bytes yields a file store whose certificate bytes are those store bytes, while codes 6 and 8
	 * keep the bytes passed in.
	 */
	private void selectKeyStore() {
		if (storeTypeCode == 11 || storeTypeCode == 12) {
			keyStore = new KeyStoreCertStore();
		} else if (Platform.legacyMode || storeTypeCode == 5 || storeTypeCode == 4) {
			keyStore = new DefaultCertStore();
		} else if (storeTypeCode >= 6) {
			keyStore = new FileCertStore();
			// the store bytes also serve as the certificate bytes for these types
			if (storeType.length > 0 && storeTypeCode != 6 && storeTypeCode != 8) {
				certificateBytes = ByteUtils.copy(storeType);
			}
		} else if (storeTypeCode == 3 || storeTypeCode == 2) {
			keyStore = new HardwareCertStore();
		} else {
			throw new ServiceException(271, "Store type not supported.");
		}
		keyStore.open(storeTypeCode, this.storeType, this.password);
	}

	/**
	 * Path-based getters hand the found entry's path to the store and return null or empty while
	 * no store exists.
	 */
	public Certificate[] getCertificateChain() {
		if (keyStore == null) {
			return null;
		}

		return keyStore.getCertificateChain(keyInfo.getPath());
	}

	/**
	 * Fills certificateBytes lazily from the entry's encoded data. Codes 13 and 10 keep the raw
	 * bytes, other codes wrap them as a PEM CERTIFICATE block, and empty data leaves the field
	 * empty so the next call tries again.
	 */
	public byte[] getCertificateBytes() {
		if (certificateBytes == null || certificateBytes.length == 0) {
			byte[] encoded = getEncodedKey();
			if (storeTypeCode == 13 || storeTypeCode == 10) {
				certificateBytes = encoded;
			} else if (encoded.length > 0) {
				// in PEM format
				certificateBytes = ByteUtils.toPem(encoded, "CERTIFICATE");
			}
		}
		return certificateBytes;
	}

	public byte[] getEncodedKey() {
		if (keyInfo == null) {
			return EMPTY_BYTES;
		}
		return keyInfo.getData();
	}

	/**
	 * Once an entry exists, the alias comes from its target rather than from the constructor
	 * argument.
	 */
	public String getAlias() {
		if (keyInfo == null) {
			return alias;
		} else {
			return keyInfo.getTarget();
		}
	}

	public String getSubjectName() {
		if (keyInfo == null) {
			return "";
		} else {
			return keyInfo.getCharset();
		}
	}

	public String getCertificateType() {
		if (keyStore == null) {
			return "";
		}

		return keyStore.getCertificateType(keyInfo.getPath());
	}

	public boolean hasPrivateKey() {
		if (keyStore == null) {
			return false;
		}
		return keyStore.hasPrivateKey(keyInfo.getPath());
	}

	public String getFingerprint() {
		if (keyStore == null) {
			return "";
		}

		// Unlike the path-based getters, this looks up by the constructor alias and the current
		// certificate bytes.
		return keyStore.getFingerprint(alias, certificateBytes);
	}

	/**
	 * Asks the store first. If the store also reports -1, the type is derived from the signature
	 * algorithm name: empty gives 0, RSA gives 1, DSA gives 2 and anything else gives 255. A null
	 * store returns 0 without caching it.
	 */
	public int getKeyType() {
		if (keyStore == null) {
			return 0;
		} else if (keyType == -1) {
			keyType = keyStore.getKeyType();
			if (keyType == -1) {
				String tempSigAlg = getSignatureAlgorithm();
				if (tempSigAlg == null || tempSigAlg.length() == 0) {
					keyType = 0;
				} else if (tempSigAlg.equals("RSA")) {
					keyType = 1;
				} else if (tempSigAlg.equals("DSA")) {
					keyType = 2;
				} else {
					keyType = 255;
				}
			}
		}

		return keyType;
	}

	/**
	 * Get signature algorithm in use.
	 * 
	 * @return String containing the name of signature algorithm.
	 */
	public String getSignatureAlgorithm() {
		if (keyInfo == null) {
			return "";
		} else {
			return keyInfo.getMimeType();
		}
	}

	public String getKeyFormat() {
		if (keyInfo == null) {
			return "";
		} else {
			return keyInfo.getOwner();
		}
	}

	public String getEncryptionAlgorithm() {
		return keyInfo.getEncryptionAlgorithm();
	}

	public PrivateKey getPrivateKey() {
		if (keyStore == null) {
			return null;
		}

		return keyStore.getPrivateKey(keyInfo.getPath(), privateKeyPassword);
	}

	public PublicKey getPublicKey() {
		if (keyStore == null) {
			return null;
		} else {
			return keyStore.getPublicKey(alias, certificateBytes);
		}
	}

	public X509Certificate getX509Certificate() {
		if (keyStore == null) {
			return null;
		}

		return keyStore.getCertificate();
	}

	/**
	 * The default store created here is not opened. The entry is then found by the certificate's
	 * subject DN name, with no certificate bytes.
	 */
	public void setCertificate(X509Certificate cert) {
		// create a default store if none was selected yet
		if (keyStore == null) {
			keyStore = new DefaultCertStore();
		}
		keyStore.setCertificate(cert);
		keyInfo = keyStore.findEntry(cert.getSubjectDN().getName(), EMPTY_BYTES);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	// a certificate listed from a PKCS#7 structure (Pkcs7Certificates)
	CertificateHolder certificate;
	String name = "";
	int type = 0;
}
