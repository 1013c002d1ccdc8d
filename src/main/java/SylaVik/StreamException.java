/*
 * Offers ServiceException's constructors under the StreamException type, each passing its
 * arguments unchanged to the matching superclass constructor; StringSplitter throws it with code
 * 303 for an unknown encoding.
 */
package SylaVik;

/** {@link ServiceException} under the name its callers use. */
public class StreamException extends ServiceException {
	public StreamException(Throwable throwable, int iErrorCode, String sMessage) {
		super(throwable, iErrorCode, sMessage);
	}

	public StreamException(int iErrorCode, String sMessage) {
		super(iErrorCode, sMessage);
	}

	public StreamException(String sMessage) {
		super(sMessage);
	}

	public StreamException(Throwable throwable, String sMessage) {
		super(throwable, sMessage);
	}

	public StreamException(Throwable throwable) {
		super(throwable);
	}
}
