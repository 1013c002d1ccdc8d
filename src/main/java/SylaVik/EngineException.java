package SylaVik;

/** An error of the script engine or one of its functions. */
public class EngineException extends RsbException {
  public EngineException(String code, String message) {
    super(code, message);
  }
}
