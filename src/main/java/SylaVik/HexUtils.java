package SylaVik;

/** The byte that two hex digits give. */
class HexUtils {
	static byte decodeByte(byte[] bytes, int index) {
		return (byte) Integer.parseInt(new String(bytes, index, 2, java.nio.charset.StandardCharsets.ISO_8859_1), 16);
	}
}
