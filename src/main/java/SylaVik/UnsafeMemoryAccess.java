/*
 * Implements MemoryAccess by passing each copy and hash call unchanged to the matching static
 * UnsafeMemory method, with no checks added.
 */
package SylaVik;

/**
 * MemoryAccess implementation backed by UnsafeMemory.
 */
class UnsafeMemoryAccess extends MemoryAccess
{
    @Override
    public void copyToMemory(long dst, byte[] src, int offset, int length)
    {
        UnsafeMemory.copyToMemory(dst, src, offset, length);
    }

    @Override
    public long hashBytes(byte[] src, int offset, int length)
    {
        return UnsafeMemory.hashBytes(src, offset, length);
    }
}
