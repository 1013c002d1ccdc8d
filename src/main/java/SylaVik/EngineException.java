package SylaVik;

/** An error of the script engine. */
public class EngineException extends RsbException {
	public EngineException(String code, String message) {
		super(code, message);
	}

	public EngineException(String message) {
		super(message);
	}
}
