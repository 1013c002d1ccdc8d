package SylaVik;

/** Base of the certificate objects. */
public class SecurityObject implements Cloneable {
	protected static final byte[] EMPTY_BYTES = new byte[0];

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
