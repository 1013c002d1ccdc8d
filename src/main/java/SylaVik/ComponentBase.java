package SylaVik;

/**
 * Base of the parser components: "Name=Value" configuration settings, the text encoding and the
 * last error of the component.
 */
public abstract class ComponentBase {
	protected Object parent;
	private String encoding = "utf-8";
	private Exception lastException = null;
	private boolean checkPendingException = true;

	public ComponentBase(Object parent) {
		this.parent = parent;
	}

	/** Applies a "Name=Value" setting, or returns the value of "Name". */
	public String config(String setting) throws ExceptionUtils {
		return handleProperty(new ConfigProperty(setting));
	}

	protected String handleProperty(ConfigProperty property) throws ExceptionUtils {
		if (property.matches("CheckPendingException")) {
			if (property.isQuery()) return "" + checkPendingException;
			checkPendingException = property.getBoolean();
		} else if (property.matches("Encoding") || property.matches("CodePage")) {
			if (property.isQuery()) return encoding;
			setEncoding(property.getValue());
		} else {
			throw new ExceptionUtils(709, "Unknown configuration setting: " + property.getName());
		}
		return "";
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding == null || encoding.length() == 0 ? "utf-8" : encoding;
	}

	public void doEvents() {
	}

	public Exception getLastException() {
		return lastException;
	}

	public void setLastException(Exception e) {
		lastException = e;
	}

	/** Records a recoverable error and passes it to the error event. */
	public void reportError(ExceptionUtils error) {
		setLastException(error);
		emitError(error.getErrorCode(), error.getMessage());
	}

	public void emitError(int code, String message) {
	}
}
