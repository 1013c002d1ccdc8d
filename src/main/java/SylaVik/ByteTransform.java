package SylaVik;

/**
 * Base for transforms that work on a whole byte array at a time.
 */
public abstract class ByteTransform {
	/**
	 * Protected, so only subclasses can create an instance.
	 */
	protected ByteTransform(){
	}

	abstract public byte[] transform(byte[] in, int ofs) throws CryptoException;
}
