package SylaVik;

/** Data that could not be decoded or a result that holds errors. */
public class DecodeException extends RsbException {
	public DecodeException(String message) {
		super(message);
	}

	public DecodeException(String code, String message) {
		super(code, message);
	}
}
