/*
 * A ServiceException type for digest and algorithm errors. Each constructor passes its arguments
 * straight to the superclass.
 */
package SylaVik;

/** {@link ServiceException} under the name its callers use. */
public class DigestException extends ServiceException {
	public DigestException(Throwable throwable, int iErrorCode, String sMessage) {
		super(throwable, iErrorCode, sMessage);
	}

	public DigestException(int iErrorCode, String sMessage) {
		super(iErrorCode, sMessage);
	}

	public DigestException(String sMessage) {
		super(sMessage);
	}

	public DigestException(Throwable throwable, String sMessage) {
		super(throwable, sMessage);
	}

	public DigestException(Throwable throwable) {
		super(throwable);
	}
}
