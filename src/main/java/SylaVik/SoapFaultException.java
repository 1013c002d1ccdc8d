package SylaVik;

/** A SOAP fault returned by the server; the message is its fault string. */
public class SoapFaultException extends RsbException {
	public SoapFaultException(String message) {
		super("SoapFault", message);
	}

	public SoapFaultException(RsbException cause) {
		super(cause.getCode(), cause.getMessage(), cause);
	}
}
