package SylaVik;

/** {@link SoapQueryClient} under the name its callers use. */
public class SoapClient extends SoapQueryClient {
	public SoapClient(InputContext ctx) {
		// All behaviour comes from SoapQueryClient.
		super(ctx);
	}
}
