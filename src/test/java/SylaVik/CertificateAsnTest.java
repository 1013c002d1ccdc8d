/*
 * Builds self-signed RSA certificates with Bouncy Castle and checks the package's certificate and
 * ASN.1 code against what the JDK reports for them. Covered are loading from a PKCS#12 store and
 * from PEM, listing a PKCS#7 bundle, reading TBS fields and extension values with BerBuffer, and
 * writing structures back byte for byte. One key pair is generated on first use and shared by
 * every certificate in the class.
 */
package SylaVik;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.*;
import java.security.cert.*;
import java.util.*;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.*;
import org.bouncycastle.cert.jcajce.*;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

/** CertificateEntry (PFX, PEM), a .p7b listed, and BER read back against the JDK's parse of a certificate. */
class CertificateAsnTest {
	/**
	 * Created lazily by cert and then reused, so all certificates here share one key pair and only
	 * one RSA generation is paid for.
	 */
	static KeyPair keys;

	static X509Certificate cert(String cn) throws Exception {
		if (keys == null) {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			keys = g.generateKeyPair();
		}
		// Issuer and subject are the same name and the serial is fixed, so calls differ only in
		// the name and validity; validity runs from now for one day, 86400000 ms.
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name("CN=" + cn), BigInteger.valueOf(0x1234567),
				new Date(), new Date(System.currentTimeMillis() + 86400000L), new X500Name("CN=" + cn), keys.getPublic());
		// The alternative names are one DNS name and one IP address; berReadBackMatchesTheJdk
		// compares their decoded text with the JDK's list.
		b.addExtension(org.bouncycastle.asn1.x509.Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
				new GeneralName(GeneralName.dNSName, "host.example"), new GeneralName(GeneralName.iPAddress, "10.1.2.3") }));
		b.addExtension(org.bouncycastle.asn1.x509.Extension.extendedKeyUsage, false, new ExtendedKeyUsage(new KeyPurposeId[] { KeyPurposeId.id_kp_serverAuth, KeyPurposeId.id_kp_clientAuth }));
		return new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
	}

	static String sha1(byte[] b) {
		// Fingerprints are compared as lowercase hex of the SHA-1 digest of the DER encoding.
		return HexFormat.of().formatHex(DigestUtil.digest("SHA1", b));
	}

	@Test
	void pfxAndPemThroughCertificateEntry() throws Exception {
		X509Certificate c = cert("Test Server");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		// The store holds the private key with its one-certificate chain under alias server,
		// protected by the same password later given to CertificateEntry.
		ks.setKeyEntry("server", keys.getPrivate(), "pass".toCharArray(), new java.security.cert.Certificate[] { c });
		ByteArrayOutputStream pfx = new ByteArrayOutputStream();
		ks.store(pfx, "pass".toCharArray());
		CertificateEntry e = new CertificateEntry(3, pfx.toByteArray(), "pass", "*");
		assertEquals(sha1(c.getEncoded()), e.getFingerprint());
		assertEquals(keys.getPrivate(), e.getPrivateKey());
		assertEquals(1, e.getKeyType());
		assertTrue(e.getSubjectName().contains("CN=Test Server"));
		// A wrong password fails with StreamException code 302.
		assertEquals(302, assertThrows(StreamException.class, () -> new CertificateEntry(3, pfx.toByteArray(), "wrong", "*")).getErrorCode());
		// The same certificate as PEM text, with no private key, is selected by its common name; a
		// subject that is not present fails with code 272.
		CertificateEntry pem = new CertificateEntry(7, ByteUtils.toPem(c.getEncoded(), "CERTIFICATE"), "", "Test Server");
		assertEquals(sha1(c.getEncoded()), pem.getFingerprint());
		assertEquals(c.getPublicKey(), pem.getPublicKey());
		assertEquals(272, assertThrows(StreamException.class, () -> new CertificateEntry(7, ByteUtils.toPem(c.getEncoded(), "CERTIFICATE"), "", "Nobody")).getErrorCode());
	}

	@Test
	void p7bListed() throws Exception {
		List<X509Certificate> list = List.of(cert("First"), cert("Second"));
		// The JDK encodes the two-certificate path as a PKCS#7 bundle, which process must split
		// back into two entries.
		byte[] p7b = CertificateFactory.getInstance("X.509").generateCertPath(list).getEncoded("PKCS7");
		Pkcs7Certificates p = new Pkcs7Certificates();
		p.process(12, p7b, "");
		assertEquals(2, p.certificates.size());
		CertificateInfo info = p.selectCertificate("Second", null);
		assertEquals("CN=Second", info.subject);
		assertArrayEquals(list.get(1).getEncoded(), info.encoded);
		// Two bytes that do not form a bundle are rejected with TelnetException code 271.
		assertEquals(271, assertThrows(TelnetException.class, () -> new Pkcs7Certificates().process(12, new byte[] { 1, 2 }, "")).getErrorCode());
	}

	@Test
	void berReadBackMatchesTheJdk() throws Exception {
		X509Certificate c = cert("Ber");
		// getTBSCertificate gives the signed part; after extractValue the reads walk its fields in
		// order: version [0], serial, then the signature algorithm.
		BerBuffer tbs = new BerBuffer(c.getTBSCertificate());
		tbs.extractValue();
		tbs.readValue(); // [0] version
		assertEquals(c.getSerialNumber().intValue(), tbs.readInteger());
		assertEquals(c.getSigAlgOID(), tbs.getSubStream().readOid());
		// SubjectAltName and ExtKeyUsage extension values decoded by the codecs
		byte[] san = new BerBuffer(c.getExtensionValue("2.5.29.17")).readValue();
		List<String> names = new ArrayList<>();
		// Starting just inside the SEQUENCE header, each decode returns the index after the name
		// it read, so the loop moves name by name to the end of the array.
		for (int i = new BerBuffer(san).subStream().offset; i < san.length;) {
			SubjectAltNameExtension n = new SubjectAltNameExtension();
			i = n.decode(san, i);
			names.add(n.text);
		}
		List<String> jdk = new ArrayList<>();
		for (List<?> n : c.getSubjectAlternativeNames())
			jdk.add((String) n.get(1));
		assertEquals(jdk, names);
		ExtKeyUsageSequence eku = new ExtKeyUsageSequence();
		byte[] ekuBytes = new BerBuffer(c.getExtensionValue("2.5.29.37")).readValue();
		eku.read(ekuBytes, 0);
		List<String> oids = new ArrayList<>();
		for (Object o : eku.elements)
			oids.add(((ObjectIdentifierExtension) o).oid);
		// The purpose OIDs must come out in certificate order, since the JDK list is compared as a
		// List.
		assertEquals(c.getExtendedKeyUsage(), oids);
		// and written again, byte for byte
		BerBuffer out = new BerBuffer();
		eku.writeTo(out);
		// Re-encoding the decoded sequence must reproduce the extension's exact bytes.
		assertArrayEquals(ekuBytes, out.encode());
	}

	@Test
	void certBagRoundTrip() throws Exception {
		X509Certificate c = cert("Bag");
		CertificateContentInfo bag = new CertificateContentInfo();
		bag.contentType.objectId = "1.2.840.113549.1.9.22.1";
		EmptyParameters value = new EmptyParameters();
		// Universal tag 4 wraps the DER certificate as an OCTET STRING.
		value.tag = 4;
		value.value = c.getEncoded();
		bag.content.content = value;
		Asn1Encoder out = new Asn1Encoder();
		bag.writeTo(out);
		CertificateContentInfo back = new CertificateContentInfo();
		back.readFrom(new Asn1Encoder(out.getBuffer()));
		assertArrayEquals(c.getEncoded(), back.content.content.value);
		bag.contentType.objectId = "1.2.3.4";
		Asn1Encoder other = new Asn1Encoder();
		bag.writeTo(other);
		assertEquals(224, assertThrows(ExceptionUtils.class, () -> new CertificateContentInfo().readFrom(new Asn1Encoder(other.getBuffer()))).getErrorCode());
	}

	@Test
	void unsupportedAltNameIsSkipped() throws Exception {
		// A directoryName, which SubjectAltNameExtension gives as empty text, comes before a DNS
		// name, showing that the unsupported entry is stepped over and the next one still decodes.
		byte[] san = new GeneralNames(new GeneralName[] { new GeneralName(new X500Name("CN=Dir")), new GeneralName(GeneralName.dNSName, "host.example") }).getEncoded();
		List<String> names = new ArrayList<>();
		for (int i = new BerBuffer(san).subStream().offset; i < san.length;) {
			SubjectAltNameExtension n = new SubjectAltNameExtension();
			i = n.decode(san, i);
			names.add(n.text);
		}
		assertEquals(List.of("", "host.example"), names);
	}

	@Test
	void byteBlockWrittenAndReadBack() {
		Asn1Encoder out = new Asn1Encoder();
		// write and read must agree on the layout so that the five bytes of block come back
		// unchanged.
		new ByteBlockData("block".getBytes()).write(out);
		ByteBlockData back = new ByteBlockData();
		back.read(new Asn1Encoder(out.getBuffer()));
		assertEquals("block", new String(back.data));
	}
}
