package SylaVik;

/**
 * The connector's error: a code and a message. {@link RsbException} is the same error
 * under the script engine's name; both are unchecked because the code declares them
 * in both directions (Item / DelegatingItem, XmlBase / XPathXmlWriter).
 */
public class ConnectorException extends RuntimeException {
	private final String code;

	public ConnectorException(String code, String message) {
		super(message);
		this.code = code;
	}

	public ConnectorException(String message) {
		this(null, message);
	}

	public ConnectorException(String code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public String getErrorMessage() {
		return getMessage();
	}
}
