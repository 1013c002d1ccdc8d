/*
 * Each of the five constructors passes the given cause, error code and message unchanged to the
 * ServiceException constructor with the same parameters; the class adds no state or behavior.
 */
package SylaVik;

/** {@link ServiceException} under the name its callers use. */
public class CryptoException extends ServiceException {
	public CryptoException(Throwable throwable, int iErrorCode, String sMessage) {
		super(throwable, iErrorCode, sMessage);
	}

	public CryptoException(int iErrorCode, String sMessage) {
		super(iErrorCode, sMessage);
	}

	public CryptoException(String sMessage) {
		super(sMessage);
	}

	public CryptoException(Throwable throwable, String sMessage) {
		super(throwable, sMessage);
	}

	public CryptoException(Throwable throwable) {
		super(throwable);
	}
}
