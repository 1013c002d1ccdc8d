/*
 * Obtains the sun.misc.Unsafe instance by reflection once, at class load, and then uses it to copy
 * byte-array ranges to native addresses and to hash byte ranges.
 */
package SylaVik;

import java.lang.reflect.Field;

/** Native memory through sun.misc.Unsafe (module jdk.unsupported); 64-bit FNV-1a hash of bytes. */
class UnsafeMemory {
	private static final sun.misc.Unsafe UNSAFE;

	static {
		try {
			Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
			f.setAccessible(true);
			UNSAFE = (sun.misc.Unsafe) f.get(null);
		} catch (ReflectiveOperationException e) {
			// Without the instance no method here can work, so the class fails to initialize.
			throw new ExceptionInInitializerError(e);
		}
	}

	static void copyToMemory(long address, byte[] src, int offset, int length) {
		// The array base offset plus offset addresses src[offset]; a null base object makes
		// address absolute.
		UNSAFE.copyMemory(src, sun.misc.Unsafe.ARRAY_BYTE_BASE_OFFSET + offset, null, address, length);
	}

	static long hashBytes(byte[] src, int offset, int length) {
		long h = 0xcbf29ce484222325L;
		for (int i = 0; i < length; i++)
			h = (h ^ (UNSAFE.getByte(src, sun.misc.Unsafe.ARRAY_BYTE_BASE_OFFSET + offset + i) & 0xff)) * 0x100000001b3L;
		return h;
	}
}
