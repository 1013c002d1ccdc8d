package SylaVik;

/** An operation's error: the {@link ConnectorException} that {@link RsbException} and the SOAP faults are. */
public class OperationException extends ConnectorException {
	public OperationException(String code, String message) {
		super(code, message);
	}

	public OperationException(String message) {
		super(message);
	}

	public OperationException(String code, String message, Throwable cause) {
		super(code, message, cause);
	}
}
