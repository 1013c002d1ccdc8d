/*
 * Adds an append name for addRange and a prefix test to ByteQueue.
 */
package SylaVik;

/** {@link ByteQueue} under the name CachingXmlStream uses. */
class ByteAccumulator extends ByteQueue {
	public void append(byte[] data, int offset, int length) {
		addRange(data, offset, length);
	}

	static boolean startsWith(byte[] data, byte[] prefix) {
		// A prefix longer than data never matches, and an empty prefix always does.
		if (data.length < prefix.length)
			return false;
		for (int i = 0; i < prefix.length; i++)
			if (data[i] != prefix[i])
				return false;
		return true;
	}
}
