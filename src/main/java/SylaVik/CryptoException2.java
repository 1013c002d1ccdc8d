package SylaVik;

/** {@link ServiceException} under the name its callers use. */
public class CryptoException2 extends ServiceException {
	public CryptoException2(Throwable throwable, int iErrorCode, String sMessage) {
		super(throwable, iErrorCode, sMessage);
	}

	public CryptoException2(int iErrorCode, String sMessage) {
		super(iErrorCode, sMessage);
	}

	public CryptoException2(String sMessage) {
		super(sMessage);
	}

	public CryptoException2(Throwable throwable, String sMessage) {
		super(throwable, sMessage);
	}

	public CryptoException2(Throwable throwable) {
		super(throwable);
	}
}
