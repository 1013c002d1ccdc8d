package SylaVik;

/** {@link ServiceException} under the name its callers use. */
public class ExceptionUtils extends ServiceException {
	public ExceptionUtils(Throwable throwable, int iErrorCode, String sMessage) {
		super(throwable, iErrorCode, sMessage);
	}

	public ExceptionUtils(int iErrorCode, String sMessage) {
		super(iErrorCode, sMessage);
	}

	public ExceptionUtils(String sMessage) {
		super(sMessage);
	}

	public ExceptionUtils(Throwable throwable, String sMessage) {
		super(throwable, sMessage);
	}

	public ExceptionUtils(Throwable throwable) {
		super(throwable);
	}

	/** The message of an exception, its class name if it has none. */
	public static String getMessage(Exception e) {
		return e.getMessage() != null ? e.getMessage() : e.toString();
	}

	/** The message of an exception with its kind, for error texts. */
	public static String getDetails(Exception e) {
		return e.getClass().getSimpleName() + ": " + e.getMessage();
	}

	public static String describe(Exception e) {
		return getDetails(e);
	}
}
