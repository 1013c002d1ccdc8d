/*
 * Runs each cipher class on a fixed key and input and compares the hex result with a known value,
 * or with the JDK's own cipher where noted, and where a decrypting class exists also checks the
 * way back. Constructors take key, IV (null where the mode needs none), mode and padding. h and
 * run convert between hex strings and bytes so every vector reads as text.
 */
package SylaVik;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

/** Every cipher against its published vector (modes: 1 CBC, 2 ECB; padding 1 none, 2 PKCS7). */
class CipherVectorsTest {
	static byte[] h(String s) {
		return HexFormat.of().parseHex(s);
	}

	/**
	 * The whole array goes through one transformFinal call, so any padding is added or removed at
	 * its end.
	 */
	static String run(CipherTransform t, byte[] data) throws Exception {
		return HexFormat.of().formatHex(t.transformFinal(data, 0, data.length));
	}

	@Test
	void desAndTripleDes() throws Exception {
		// ECB with no padding turns the eight-byte input into exactly one eight-byte block.
		assertEquals("3fa40e8a984d4815", run(new KeyedBlockStream(h("0123456789abcdef"), null, 2, 1), "Now is t".getBytes()));
		byte[] k = h("0123456789abcdef23456789abcdef01456789abcdef0123");
		// The 24-byte key is three eight-byte DES keys; the same key decrypts through
		// TripleDesCipher back to the plaintext.
		assertEquals("a826fd8ce53b855f", run(new KeyScheduledCipher(k, null, 2, 1), "The qufc".getBytes()));
		assertEquals("The qufc", new String(new TripleDesCipher(k, null, 2, 1).transformFinal(h("a826fd8ce53b855f"), 0, 8)));
		// CFB (mode 4): the decrypting side runs the forward cipher; checked against the JDK
		byte[] iv = h("0011223344556677"), text = "thirteen byte".getBytes();
		javax.crypto.Cipher jdk = javax.crypto.Cipher.getInstance("DESede/CFB/NoPadding");
		jdk.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(k, "DESede"), new javax.crypto.spec.IvParameterSpec(iv));
		// In CFB with no padding the output is as long as the input, 13 bytes, not a multiple of
		// the eight-byte block, and must match the JDK's DESede/CFB result byte for byte.
		byte[] enc = new KeyScheduledCipher(k, iv, 4, 1).transformFinal(text, 0, 13);
		assertArrayEquals(jdk.doFinal(text), enc);
		assertArrayEquals(text, new TripleDesCipher(k, iv, 4, 1).transformFinal(enc, 0, 13));
	}

	@Test
	void cast128() throws Exception {
		byte[] k = h("0123456712345678234567893456789a");
		assertEquals("238b4fe5847e44b2", run(new KeyedBlockCipher(k, null, 2, 1), h("0123456789abcdef")));
		assertEquals("0123456789abcdef", run(new CipherBlockReader(k, null, 2, 1), h("238b4fe5847e44b2")));
	}

	@Test
	void twofishTeaRc4Idea() throws Exception {
		assertEquals("9f589f5cf6122c32b6bfec2f2ae8c35a", run(new IdeaCbcCipher(new byte[16], null, 2, 1), new byte[16]));
		// BlockCipherStream and XteaBlockStream are checked as a pair: the first encrypts eight
		// zero bytes under a zero key, and the second must turn that result back into zeros.
		assertEquals("41ea3a0a94baa940", run(new BlockCipherStream(new byte[16], null, 2, 1, 32, 0), new byte[8]));
		assertEquals("0000000000000000", run(new XteaBlockStream(new byte[16], null, 2, 1, 32), h("41ea3a0a94baa940")));
		// Sixteen zero bytes in give sixteen bytes out, since padding 1 adds nothing.
		assertEquals("b2396305f03dc027ccc3524a0a1118a8", run(new CounterModeCipher(h("0102030405"), null, 2, 1), new byte[16]));
		short[] ks = new short[52];
		// The key is expanded into 52 16-bit subkeys, and cryptBlock then transforms the
		// eight-byte block in place, which is why block itself is printed.
		IdeaEngine.expandKey(h("00010002000300040005000600070008"), ks);
		byte[] block = h("0000000100020003");
		IdeaEngine.cryptBlock(block, ks);
		assertEquals("11fbed2b01986de5", HexFormat.of().formatHex(block));
	}

	@Test
	void specsAesBlowfishRc2() throws Exception {
		BlockCipherSpec aes = new BlockCipherSpec();
		aes.setMode(2);
		byte[] key = h("000102030405060708090a0b0c0d0e0f");
		// Only the mode is set; the result is exactly one 16-byte block, so the default padding
		// adds nothing to a full block here.
		assertEquals("69c4e0d86a7b0430d8cdb78070b4c55a", run(aes.createEncryptor(key, null), h("00112233445566778899aabbccddeeff")));
		BlowfishSpec bf = new BlowfishSpec();
		bf.setMode(2);
		assertEquals("4ef997456198dd78", run(bf.createEncryptor(new byte[8], null), new byte[8]));
		assertEquals("0000000000000000", run(bf.createDecryptor(new byte[8], null), h("4ef997456198dd78")));
		// Only the first 16 hex chars, one eight-byte block, are compared, so anything encrypt
		// returns beyond that is ignored.
		assertEquals("ebb773f993278eff", HexFormat.of().formatHex(Rc2Cipher.encrypt(new byte[8], new byte[8], new byte[8], 63)).substring(0, 16));
	}

	@Test
	void cbcPaddingRoundTripAndCorruptInput() throws Exception {
		BlockCipherSpec aes = new BlockCipherSpec();
		// With padding 2, a 21-byte message pads up to 32 bytes, two 16-byte blocks.
		aes.setPadding(2);
		byte[] key = new byte[16], iv = new byte[16]; // fixed: with a random key the corrupt block can end in valid padding
		byte[] enc = aes.createEncryptor(key, iv).transformFinal("twenty-one bytes long".getBytes(), 0, 21);
		assertEquals(32, enc.length);
		assertEquals("twenty-one bytes long", new String(aes.createDecryptor(key, iv).transformFinal(enc, 0, 32)));
		// Flipping the low bit of the last byte corrupts the final block so its padding no longer
		// checks, and decryption fails with code 446.
		enc[31] ^= 1;
		CryptoException e = assertThrows(CryptoException.class, () -> aes.createDecryptor(key, iv).transformFinal(enc, 0, 32));
		assertEquals(446, e.getErrorCode());
		// A five-byte key is rejected by setKey with DigestException.
		assertThrows(DigestException.class, () -> aes.setKey(new byte[5]));
	}
}
