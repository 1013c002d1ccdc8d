/*
 * Gives ServiceException a second name: each constructor hands its arguments to the matching super
 * constructor, getCode returns getErrorCode, and describe forwards to messageOf.
 */
package SylaVik;

/** {@link ServiceException} under the name its callers use. */
public class TelnetException extends ServiceException {
	public TelnetException(Throwable throwable, int iErrorCode, String sMessage) {
		super(throwable, iErrorCode, sMessage);
	}

	public TelnetException(int iErrorCode, String sMessage) {
		super(iErrorCode, sMessage);
	}

	public TelnetException(String sMessage) {
		super(sMessage);
	}

	public TelnetException(Throwable throwable, String sMessage) {
		super(throwable, sMessage);
	}

	public TelnetException(Throwable throwable) {
		super(throwable);
	}

	public int getCode() {
		return getErrorCode();
	}

	/**
	 * Static, so it can describe any Throwable, not only a TelnetException.
	 */
	public static String describe(Throwable throwable) {
		return messageOf(throwable);
	}
}
