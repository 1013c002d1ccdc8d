/*
 * Checks the digest, MAC and key-derivation classes against fixed expected outputs or against the
 * JDK and Bouncy Castle. It signs and verifies with DsaSigner while the JDK does the other half.
 * It decodes RSA and DSA keys in several encodings and checks error code 280 for truncated input.
 * The DSA helpers convert between JDK BigIntegers and the unsigned byte arrays these classes take.
 */
package SylaVik;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.security.*;
import java.security.interfaces.*;
import java.util.HexFormat;
import org.bouncycastle.asn1.*;
import org.bouncycastle.crypto.generators.OpenSSLPBEParametersGenerator;
import org.bouncycastle.crypto.params.*;
import org.junit.jupiter.api.Test;

/** SHA-384, HMAC-SHA256, PBKDF2, EVP_BytesToKey, DSA and the key decoders. */
class DigestKeyTest {
	static String hex(byte[] b) {
		// Lower-case hex without separators, to compare with the expected strings.
		return HexFormat.of().formatHex(b);
	}

	@Test
	void sha384AndHmacSha256() throws Exception {
		// The expected result is 96 hex digits, so this digest yields 48 bytes.
		assertEquals("cb00753f45a35e8bb5a03d699ac65007272c32ab0eded1631a8b605a43ff5bed8086072ba1e7cc2358baeca134c825a7",
				hex(new Sha512Digest().digest("abc".getBytes())));
		// The MAC uses a 20-byte key filled with 0x0b over "Hi There", and the expected result is
		// 32 bytes.
		byte[] key = new byte[20];
		java.util.Arrays.fill(key, (byte) 0x0b);
		assertEquals("b0344c61d8db38535ca8afceaf0bf12b881dc200c9833da726e9376c2e32cff7", hex(new Sha256Hmac(key).compute("Hi There".getBytes())));
	}

	@Test
	void pbkdf2AndOpenSslKeyDerivation() throws Exception {
		// RFC 6070: the salt reaches PBKDF2
		assertEquals("4b007901b765489abead49d926f721d065a429c1",
				hex(Pbkdf2KeyDerivation.deriveKey(4096, "HMACSHA1", "password", "salt".getBytes(), 20, false)));
		// The legacy class is checked at one iteration with the same password, salt and output
		// length.
		assertEquals("0c60c80f961f0e71f3a9b524af6012062fe037a6",
				hex(Pbkdf2KeyDerivationLegacy.deriveKey(1, "HMACSHA1", "password", "salt".getBytes(), 20, false)));
		// MD5 EVP_BytesToKey against Bouncy Castle's OpenSSL generator
		byte[] salt = HexFormat.of().parseHex("0102030405060708");
		Pbkdf2KeyDerivation kdf = new Pbkdf2KeyDerivation();
		kdf.setPassword("secret");
		kdf.setSalt(salt);
		// 24 key bytes and 16 IV bytes match the 192 and 128 bits asked of the Bouncy Castle
		// generator below, so both must agree byte for byte.
		byte[] k = new byte[24], iv = new byte[16];
		kdf.derive(1, k, iv, false);
		OpenSSLPBEParametersGenerator bc = new OpenSSLPBEParametersGenerator();
		bc.init("secret".getBytes(), salt);
		ParametersWithIV p = (ParametersWithIV) bc.generateDerivedParameters(192, 128);
		assertEquals(hex(((KeyParameter) p.getParameters()).getKey()), hex(k));
		assertEquals(hex(p.getIV()), hex(iv));
	}

	static KeyPair dsaPair() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("DSA");
		g.initialize(1024);
		return g.generateKeyPair();
	}

	static byte[] u(BigInteger v) {
		// The packing below puts each value into a 20-byte slot at offset 20 minus its length, so
		// this must not keep a leading sign byte.
		return BigIntegerUtils.toUnsignedBytes(v);
	}

	@Test
	void dsaSignsAndTheJdkVerifies() throws Exception {
		KeyPair kp = dsaPair();
		DSAPrivateKey priv = (DSAPrivateKey) kp.getPrivate();
		// DsaParameters takes p, q, g, x and y as unsigned big-endian byte arrays.
		DsaParameters p = new DsaParameters();
		p.prime = u(priv.getParams().getP());
		p.subprime = u(priv.getParams().getQ());
		p.generator = u(priv.getParams().getG());
		p.privateKey = u(priv.getX());
		p.publicKey = u(((DSAPublicKey) kp.getPublic()).getY());
		DsaSigner signer = new DsaSigner();
		signer.setParameters(p);
		byte[] msg = "message to sign".getBytes();
		Signature jdk = Signature.getInstance("SHA1withDSA");
		jdk.initVerify(kp.getPublic());
		// DSA signing is randomized, so ten signatures are checked. Each 40-byte r||s is split
		// into 20-byte halves, the size of a 1024-bit key's q, and DER-encoded for the JDK.
		for (int i = 0; i < 10; i++) {
			byte[] rs = signer.signMessage(msg);
			ASN1Integer r = new ASN1Integer(new BigInteger(1, java.util.Arrays.copyOf(rs, 20)));
			ASN1Integer s = new ASN1Integer(new BigInteger(1, java.util.Arrays.copyOfRange(rs, 20, 40)));
			// Each verify consumes the data fed so far, so the message is fed again before every
			// check.
			jdk.update(msg);
			assertTrue(jdk.verify(new DERSequence(new ASN1Encodable[] { r, s }).getEncoded()));
		}
		jdk.initSign(kp.getPrivate());
		jdk.update(msg);
		ASN1Sequence seq = ASN1Sequence.getInstance(jdk.sign());
		byte[] rs = new byte[40];
		// The JDK's DER signature is taken apart, and r and s are right-aligned into their 20-byte
		// halves with zero padding on the left.
		byte[] r = u(((ASN1Integer) seq.getObjectAt(0)).getValue()), s = u(((ASN1Integer) seq.getObjectAt(1)).getValue());
		System.arraycopy(r, 0, rs, 20 - r.length, r.length);
		System.arraycopy(s, 0, rs, 40 - s.length, s.length);
		assertTrue(signer.verifyMessage(msg, rs));
		assertFalse(signer.verifyMessage("other".getBytes(), rs));
	}

	@Test
	void rsaAndDsaKeysDecoded() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		RSAPublicKey rsa = (RSAPublicKey) g.generateKeyPair().getPublic();
		// The decoder reads the JDK's X.509 encoding of the public key, and below it a bare
		// sequence of modulus and exponent with an empty password.
		RsaKeyDecoder spki = new RsaKeyDecoder(rsa.getEncoded(), "pw");
		assertEquals(rsa.getModulus(), spki.modulus);
		assertEquals(rsa.getPublicExponent(), spki.exponent);
		byte[] pkcs1 = new DERSequence(new ASN1Encodable[] { new ASN1Integer(rsa.getModulus()), new ASN1Integer(rsa.getPublicExponent()) }).getEncoded();
		assertEquals(rsa.getModulus(), new RsaKeyDecoder(pkcs1, "").modulus);
		KeyPair kp = dsaPair();
		DSAPrivateKey priv = (DSAPrivateKey) kp.getPrivate();
		// The JDK's PKCS#8 encoding of the private key yields p, q, g and x.
		DsaPrivateKeyDecoder dsa = new DsaPrivateKeyDecoder(priv.getEncoded(), "pw");
		assertEquals(priv.getParams().getP(), dsa.p);
		assertEquals(priv.getParams().getQ(), dsa.q);
		assertEquals(priv.getParams().getG(), dsa.g);
		assertEquals(priv.getX(), dsa.x);
		// SSH wire form: p, q, g, y as length-prefixed mpints
		java.io.ByteArrayOutputStream ssh = new java.io.ByteArrayOutputStream();
		DSAPublicKey pub = (DSAPublicKey) kp.getPublic();
		for (BigInteger v : new BigInteger[] { dsa.p, dsa.q, dsa.g, pub.getY() }) {
			byte[] m = v.toByteArray();
			// Each length is a 4-byte big-endian prefix. Only the low two bytes are set, which
			// holds because every value here is shorter than 65536 bytes.
			ssh.write(new byte[] { 0, 0, (byte) (m.length >> 8), (byte) m.length });
			ssh.write(m);
		}
		assertEquals(pub.getY(), new PasswordKeyDecoder(new PacketBuffer(ssh.toByteArray()), "pw").y);
		// A 1024-bit p alone needs more than 100 bytes with its prefix, so the cut buffer ends
		// inside the first value.
		byte[] cut = java.util.Arrays.copyOf(ssh.toByteArray(), 100);
		assertEquals(280, assertThrows(StreamException.class, () -> new PasswordKeyDecoder(new PacketBuffer(cut), "pw")).getErrorCode());
		byte[] corrupt = java.util.Arrays.copyOf(priv.getEncoded(), 30);
		// A PKCS#8 encoding cut to 30 bytes fails with the same code 280, read here through
		// getCode.
		assertEquals(280, assertThrows(TelnetException.class, () -> new DsaPrivateKeyDecoder(corrupt, "pw")).getCode());
		// The sequence header declares 5 content bytes but only one follows.
		assertEquals(280, assertThrows(ExceptionUtils.class, () -> new RsaKeyDecoder(new byte[] { 0x30, 0x05, 1 }, "pw")).getErrorCode());
	}

	@Test
	void rsaKeyOfDefaultSizeHas2048Bits() throws Exception {
		// generateKey(false) gives a 2048-bit modulus. The bytes are read as a positive number so
		// that bitLength counts the top bit.
		RsaKeyParams k = ((RsaEngine) CryptoUtils.createEngine("RSA")).generateKey(false);
		assertEquals(2048, new BigInteger(1, k.modulus).bitLength());
	}
}
