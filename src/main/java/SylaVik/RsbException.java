package SylaVik;

/** The script engine's name for {@link ConnectorException} (through {@link OperationException}, which its callers also assign it to). */
public class RsbException extends OperationException {
	public RsbException(String code, String message) {
		super(code, message);
	}

	public RsbException(String message) {
		super(message);
	}

	public RsbException(String code, String message, Throwable cause) {
		super(code, message, cause);
	}
}
