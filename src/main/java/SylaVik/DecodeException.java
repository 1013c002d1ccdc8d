package SylaVik;

/** A value that cannot be decoded (a date, a number). */
public class DecodeException extends RsbException {
  public DecodeException(String message) {
    super(message);
  }
}
