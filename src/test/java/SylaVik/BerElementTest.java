/*
 * Exercises the BER helpers on hand-built byte arrays: an indefinite-length constructed string
 * split into chunks, a certificate extension with its critical flag, tag-conditional reads, and an
 * object identifier written under a context tag. bytes narrows ints so values above 127 can be
 * written as unsigned literals.
 */
package SylaVik;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BerElementTest {
	static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte)values[i];
		return b;
	}

	@Test
	void chunkedOctetStringIsJoinedAndEmptyOneIsWrittenIndefinite() {
		ChunkedBodyFilter element = new ChunkedBodyFilter();
		// 0x24 0x80 opens a constructed OCTET STRING of indefinite length; its chunks 'ab' and 'c'
		// are followed by the 0 0 end-of-contents marker, so parse returns 11 and leaves the
		// trailing 0x99 unread.
		byte[] data = bytes(0x24, 0x80, 4, 2, 'a', 'b', 4, 1, 'c', 0, 0, 0x99);
		assertEquals(11, element.parse(data, 0));
		assertEquals("abc", new String(element.value));
		BerBuffer out = new BerBuffer();
		new ChunkedBodyFilter().writeTo(out);
		// A fresh element with no value is written as the indefinite-length header followed
		// directly by the end-of-contents pair.
		assertArrayEquals(bytes(0x24, 0x80, 0, 0), out.encode());
	}

	@Test
	void extensionWithCriticalFlagIsDecoded() {
		// basicConstraints, critical, CA=true
		byte[] data = bytes(0x30, 0x0F, 6, 3, 0x55, 0x1D, 0x13, 1, 1, 0xFF, 4, 5, 0x30, 3, 1, 1, 0xFF);
		PrefixDetectFilter extension = new PrefixDetectFilter();
		assertEquals(data.length, extension.decode(data, 0));
		assertEquals("2.5.29.19", extension.header.oid);
		assertTrue(extension.bodyFilter.isPresent());
		assertArrayEquals(bytes(0x30, 3, 1, 1, 0xFF), extension.trailerFilter.value);
	}

	@Test
	void shortFormElementAfterIndefiniteOneIsReadAsItself() {
		// Once the indefinite-length element and its end marker are consumed, the next read must
		// start at the short-form 4 1 'b' instead of treating it as one more chunk.
		BerBuffer in = new BerBuffer(bytes(0x24, 0x80, 4, 1, 'a', 0, 0, 4, 1, 'b'));
		assertEquals("a", new String(in.readValue()));
		assertEquals("b", new String(in.readValue()));
	}

	@Test
	void readBytesIfTagGivesNullForAnotherTag() {
		BerBuffer in = new BerBuffer(bytes(0x80, 1, 'a', 0x80, 1, 'b'));
		// A tag mismatch gives null instead of an error; both 0x81 and 4 differ from the 0x80 in
		// the data.
		assertNull(in.readBytesIfTag(1, 0x81));
		assertNull(in.getStreamIfTag(1, 4));
		assertNotNull(in.readBytesIfTag(1, 0x80));
	}

	@Test
	void oidIsWrittenWithItsOwnTag() {
		ObjectIdentifierExtension oid = new ObjectIdentifierExtension();
		oid.tag = 0x80; // [0] IMPLICIT OBJECT IDENTIFIER
		oid.oid = "1.2.3";
		BerBuffer out = new BerBuffer();
		oid.encode(out);
		// The chosen tag 0x80 replaces the universal OBJECT IDENTIFIER tag; 1.2.3 packs its first
		// two arcs as 1*40+2 = 0x2A followed by 3, giving length 2.
		assertArrayEquals(bytes(0x80, 2, 0x2A, 3), out.encode());
	}
}
