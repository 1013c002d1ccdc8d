package SylaVik;

/** A fault answered by the server, or an error passed on as one. */
public class SoapFaultException extends RsbException {
  public SoapFaultException(String message) {
    super(message);
  }

  public SoapFaultException(RsbException cause) {
    super(cause.getCode(), cause.getMessage(), cause);
  }
}
