package SylaVik;

/** {@link ServiceException} under the name its callers use: an element cannot be encoded. */
public class BerEncodingException extends ServiceException {
	public BerEncodingException(int iErrorCode, String sMessage) {
		super(iErrorCode, sMessage);
	}
}
