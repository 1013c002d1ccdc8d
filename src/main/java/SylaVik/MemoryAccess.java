package SylaVik;

/** Copies bytes to native memory and hashes byte ranges. */
abstract class MemoryAccess {
	public abstract void copyToMemory(long address, byte[] src, int offset, int length);

	public abstract long hashBytes(byte[] src, int offset, int length);
}
