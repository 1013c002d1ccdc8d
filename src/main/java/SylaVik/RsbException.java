package SylaVik;

/** The script engine's name for {@link ConnectorException}. */
public class RsbException extends ConnectorException {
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
