package SylaVik;

/**
 * {@link ComponentBase} under the names JsonStreamParser uses: configure is handleProperty,
 * setLastError is setLastException, onEvent is the error event.
 */
public abstract class StreamParserBase extends ComponentBase {
	public StreamParserBase(Object parent) {
		super(parent);
	}

	protected String configure(ConfigProperty property) throws ExceptionUtils {
		return super.handleProperty(property);
	}

	@Override
	protected String handleProperty(ConfigProperty property) throws ExceptionUtils {
		return configure(property);
	}

	public void setLastError(Exception e) {
		setLastException(e);
	}

	public void onEvent(int code, String message) {
	}

	@Override
	public void emitError(int code, String message) {
		onEvent(code, message);
	}
}
