/*
 * Writes values into a PacketBuffer and reads them back in the same order. Along the way it checks
 * the byte layout, the error on reading past the end and the error on a string with no zero
 * terminator.
 */
package SylaVik;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PacketBufferTest {
	@Test
	void roundTrip() {
		PacketBuffer out = new PacketBuffer();
		out.writeByteValue(7);
		out.writeBoolean(true);
		out.writeShort(-2);
		out.writeInt(0x01020304);
		out.writeLong(1L << 40);
		out.writeString("name");
		out.writeSizedBytes("ssh-dss".getBytes());
		byte[] bytes = out.toByteArray();
		// The first 8 bytes show one byte each for the byte value and the boolean. The short -2
		// follows as big-endian FF FE, then the int as 01 02 03 04.
		assertArrayEquals(new byte[] { 7, 1, -1, -2, 1, 2, 3, 4 }, java.util.Arrays.copyOf(bytes, 8));

		PacketBuffer in = new PacketBuffer(bytes);
		assertEquals(7, in.readByte());
		assertTrue(in.readBoolean());
		assertEquals(-2, in.readShort());
		assertEquals(0x01020304, in.readInt());
		// readValue(8) reads back the 8-byte long that writeLong wrote.
		assertEquals(1L << 40, in.readValue(8));
		assertEquals("name", in.readString());
		assertEquals("ssh-dss", in.readLengthPrefixedString());
		assertThrows(ServiceException.class, in::readByte);
		// A buffer holding "name" with no trailing zero cannot yield a terminated string.
		assertEquals("Could not find null terminator for string.", assertThrows(ServiceException.class, new PacketBuffer("name".getBytes())::readString).getMessage());
	}

	@Test
	void stringEndingInAZeroByteIsTerminated() {
		PacketBuffer out = new PacketBuffer();
		// The string already ends in a zero, and the test expects no second zero to be added. A
		// second zero would leave the bytes as a b 0 0 0 0 0 5, and readInt would then read 0
		// instead of 5.
		out.writeString("ab\0");
		out.writeInt(5);
		PacketBuffer in = new PacketBuffer(out.toByteArray());
		assertEquals("ab", in.readString());
		assertEquals(5, in.readInt());
	}
}
