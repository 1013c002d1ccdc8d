package SylaVik;

/** Wraps a {@link ServiceException} raised by a component for callers of its facade. */
public class UncheckedServiceException extends RuntimeException {
	public UncheckedServiceException(ServiceException cause) {
		super(cause.getMessage(), cause);
	}
}
