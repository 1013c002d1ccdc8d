/*
 * Checks Base64Encoder on fixed inputs for each encoding it can be set to: the encoded bytes must
 * equal a known value and, where the encoding is reversible, decoding that value must give the
 * input back. Hash encodings are checked one way only and must refuse to decode, and HTML decoding
 * must leave non-ASCII UTF-8 text as it is.
 */
package SylaVik;

import static java.nio.charset.StandardCharsets.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class Base64EncoderTest {
	/**
	 * The encoding name is the assertion message, so a failure names the encoding that broke; the
	 * same encoder instance is reused for decoding after setEncodedBytes.
	 */
	private static void check(int encoding, byte[] plain, byte[] expected, boolean reversible) {
		Base64Encoder encoder = new Base64Encoder();
		encoder.setEncoding(encoding);
		encoder.setBytes(plain);
		assertArrayEquals(expected, encoder.getEncodedBytes(), encoder.getEncodingName());
		if (reversible) {
			encoder.setEncodedBytes(expected);
			assertArrayEquals(plain, encoder.getBytes(), encoder.getEncodingName());
		}
	}

	private static void check(int encoding, String plain, String expected) {
		// Plain text is taken as UTF-8 and the expected text as ISO-8859-1, so every char below
		// 256 in an expected string becomes exactly one byte.
		check(encoding, plain.getBytes(UTF_8), expected.getBytes(ISO_8859_1), true);
	}

	@Test
	void everyEncodingGivesKnownValues() {
		check(Base64Encoder.ENCODING_UUENCODE, "Cat", "begin 0755 data\r\n#0V%T\r\n`\r\nend\r\n");
		check(Base64Encoder.ENCODING_BASE_64, "hello", "aGVsbG8=");
		check(Base64Encoder.ENCODING_QP, "café = x", "caf=C3=A9 =3D x");
		check(Base64Encoder.ENCODING_URL, "a b&c/é", "a+b%26c%2F%C3%A9");
		check(Base64Encoder.ENCODING_JIS, "日本", "\u001b$BF|K\\\u001b(B");
		check(Base64Encoder.ENCODING_YENCODE, new byte[] { 104, 105, 19, (byte)214 },
			"=ybegin line=128 size=4 name=\r\n\u0092\u0093=}=@\r\n=yend size=4\r\n".getBytes(ISO_8859_1), true);
		// Hash results are compared as lowercase hex text, and reversible is false because a
		// digest cannot be turned back into its input.
		check(Base64Encoder.ENCODING_MD5HASH, "hello".getBytes(), "5d41402abc4b2a76b9719d911017c592".getBytes(), false);
		check(Base64Encoder.ENCODING_SHA1HASH, "hello".getBytes(), "aaf4c61ddcc5e8a2dabede0f3b482cd9aea9434d".getBytes(), false);
		check(Base64Encoder.ENCODING_HEX, "hello", "68656c6c6f");
		check(Base64Encoder.ENCODING_HTML, "<a href=\"x\">é</a>", "&lt;a href=&quot;x&quot;&gt;&#233;&lt;/a&gt;");
		check(Base64Encoder.ENCODING_HMAC, "hello".getBytes(), "63cce3559126764fd2581f05878c6791065c0d06".getBytes(), false);
		// Here plain is the raw byte 0xE9, not UTF-8 text: encoding to UTF-8 turns it into the two
		// bytes 0xC3 0xA9, and decoding must join them back into one.
		check(Base64Encoder.ENCODING_UTF8, new byte[] { (byte)0xE9 }, new byte[] { (byte)0xC3, (byte)0xA9 }, true);
		check(Base64Encoder.ENCODING_UTF7, "Hi Mom -☺-!", "Hi Mom -+Jjo--!");
		check(Base64Encoder.ENCODING_BASE_32, "hello", "NBSWY3DP");
	}

	@Test
	void hashCannotBeDecoded() {
		Base64Encoder encoder = new Base64Encoder();
		encoder.setEncodingName("MD5HASH");
		encoder.setEncodedString("5d41402abc4b2a76b9719d911017c592");
		// With a hash encoding selected there is nothing to reverse, so getBytes on an encoded
		// value must throw ServiceException.
		assertThrows(ServiceException.class, encoder::getBytes);
	}

	@Test
	void htmlDecodingKeepsLiteralUtf8Text() {
		Base64Encoder encoder = new Base64Encoder();
		encoder.setEncoding(Base64Encoder.ENCODING_HTML);
		// The é in the input is raw UTF-8, not an entity; decoding must replace only the entities
		// and leave its two bytes unchanged.
		encoder.setEncodedBytes("&lt;é&gt;".getBytes(UTF_8));
		assertArrayEquals("<é>".getBytes(UTF_8), encoder.getBytes());
	}
}
