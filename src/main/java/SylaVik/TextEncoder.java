package SylaVik;

/** {@link Base64Encoder} under the name SalesforceConnector uses. */
public class TextEncoder extends Base64Encoder {
}
