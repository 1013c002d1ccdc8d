/*
 * Compares SecurityContext's key derivation and DSA signing against references built here with the
 * JDK and Bouncy Castle, and switches CryptoProvider's process-wide provider by class name. Each
 * PRF test sets ctx.version first, 0x0301 or 0x0300, and expects the matching derivation; pHash
 * rebuilds the TLS 1.0 expansion for a byte-for-byte comparison.
 */
package SylaVik;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.*;
import java.util.Date;
import java.util.HexFormat;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.asn1.*;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.*;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

/** SecurityContext's TLS 1.0 PRF and key blocks, its DSA signatures, and a crypto provider loaded by name. */
class TlsProviderTest {
	static byte[] b(String s) {
		return s.getBytes();
	}

	/**
	 * A(1) is HMAC(seed); each round appends HMAC(A(i) + seed) and moves on to A(i+1) = HMAC(A(i))
	 * until n bytes exist, then truncates: for 104 bytes MD5 runs seven 16-byte rounds (112) and
	 * SHA-1 runs six 20-byte rounds (120).
	 */
	static byte[] pHash(String alg, byte[] secret, byte[] seed, int n) throws Exception {
		Mac mac = Mac.getInstance(alg);
		mac.init(new SecretKeySpec(secret, alg));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] a = mac.doFinal(seed); out.size() < n; a = mac.doFinal(a)) {
			mac.update(a);
			out.write(mac.doFinal(seed));
		}
		return java.util.Arrays.copyOf(out.toByteArray(), n);
	}

	@Test
	void tls10PrfAndKeyBlock() throws Exception {
		SecurityContext ctx = new SecurityContext();
		ctx.version = 0x0301;
		assertEquals("b5d56ae0b0da070dceb3a6fe19d2337769e55859", HexFormat.of().formatHex(ctx.computePrfWithLabel(b("secret"), b("label"), b("seed"), 20)));
		// key block of 104 bytes: P_MD5 over the first half of the master secret XOR P_SHA1 over the second (RFC 2246)
		byte[] master = new byte[48], randoms = new byte[64];
		// A fixed Random seed gives the same master secret on every run.
		new java.util.Random(1).nextBytes(master);
		byte[] seed = TlsUtils.concat(b("key expansion"), randoms);
		byte[] md5 = pHash("HmacMD5", java.util.Arrays.copyOf(master, 24), seed, 104);
		byte[] sha = pHash("HmacSHA1", java.util.Arrays.copyOfRange(master, 24, 48), seed, 104);
		for (int i = 0; i < 104; i++)
			md5[i] ^= sha[i];
		assertArrayEquals(md5, ctx.computePrfWithLabel(master, b("key expansion"), randoms, 104));
	}

	@Test
	void ssl3KeyBlockOfAnyLength() throws Exception {
		SecurityContext ctx = new SecurityContext();
		ctx.version = 0x0300;
		byte[] secret = b("master secret of forty-eight bytes, more or less"), seed = b("randoms");
		ByteArrayOutputStream ref = new ByteArrayOutputStream();
		// Block i is MD5(secret + SHA1(label + secret + seed)) with labels A, BB, CCC and so on;
		// 72 bytes takes five 16-byte blocks (80) cut to 72, and the five letters cap this
		// reference at 80 bytes.
		for (int i = 1; ref.size() < 72; i++) {
			MessageDigest sha = MessageDigest.getInstance("SHA-1");
			sha.update(b("ABCDE".substring(i - 1, i).repeat(i)));
			sha.update(secret);
			byte[] inner = sha.digest(seed);
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(secret);
			ref.write(md5.digest(inner));
		}
		assertArrayEquals(java.util.Arrays.copyOf(ref.toByteArray(), 72), ctx.computePrf(secret, seed, 72));
	}

	/** A factory a provider is loaded from by its class name. */
	public static class Factory {
		public RandomSource getHashAlgorithm(String name) {
			return new SecureRandomSource(name);
		}
	}

	@Test
	void providerLoadedByName() throws Exception {
		try {
			// The provider is process-wide, so finally restores the default even when an assertion
			// fails.
			CryptoProvider.setProvider(Factory.class.getName());
			CryptoProvider p = CryptoProvider.getProvider();
			assertEquals(Factory.class.getName(), p.getName());
			assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
					HexFormat.of().formatHex(p.createHashAlgorithm("SHA256").hash(b("abc"))));
			// Factory defines only getHashAlgorithm, and other algorithm kinds are expected to
			// fail with CryptoException.
			assertThrows(CryptoException.class, () -> p.createSymmetricAlgorithm("AES"));
			// A class name that cannot be loaded gives TelnetException with code 202.
			assertEquals(202, assertThrows(TelnetException.class, () -> CryptoProvider.setProvider("no.such.Factory")).getCode());
		} finally {
			CryptoProvider.resetProvider(true);
		}
		assertTrue(CryptoProvider.getProvider().createSymmetricAlgorithm("AES") instanceof BlockCipherSpec);
	}

	@Test
	void dsaSignaturesInAsn1() throws Exception {
		KeyPair kp = DigestKeyTest.dsaPair();
		// A self-signed DSA certificate valid for one day (86400000 ms); its PEM goes into
		// CertificateEntry together with the private key.
		X509CertificateHolder holder = new X509v3CertificateBuilder(new X500Name("CN=Dsa"), BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L),
				new X500Name("CN=Dsa"), SubjectPublicKeyInfo.getInstance(kp.getPublic().getEncoded())).build(new JcaContentSignerBuilder("SHA256withDSA").build(kp.getPrivate()));
		SecurityContext ctx = new SecurityContext();
		ctx.peerCertificate = new CertificateEntry(7, TlsUtils.concat(ByteUtils.toPem(holder.getEncoded(), "CERTIFICATE"), ByteUtils.toPem(kp.getPrivate().getEncoded(), "PRIVATE KEY")), "", "*");
		byte[] msg = b("server key exchange");
		// signed here: r and s are positive INTEGERs a strict verifier takes
		Signature bc = Signature.getInstance("SHA1withDSA", new BouncyCastleProvider());
		bc.initVerify(kp.getPublic());
		// Each DSA signature uses fresh randomness, so ten signatures make it likely that some r
		// or s has its top bit set and needs a leading zero in DER; verify resets bc, so update is
		// repeated each time.
		for (int i = 0; i < 10; i++) {
			bc.update(msg);
			assertTrue(bc.verify(ctx.signServerKeyExchange(msg)));
		}
		// signed by the JDK with an r shorter than 20 bytes: verified here
		Signature jdk = Signature.getInstance("SHA1withDSA");
		jdk.initSign(kp.getPrivate());
		byte[] sig;
		do {
			jdk.update(msg);
			sig = jdk.sign();
		} while (((ASN1Integer) ASN1Sequence.getInstance(sig).getObjectAt(0)).getValue().bitLength() > 152);
		assertTrue(ctx.verifyCertificateSignature(ctx.peerCertificate, msg, sig));
	}
}
