package SylaVik;

/** {@link XmlBase} under the name other operations use. */
public class XmlResponseParser extends XmlBase {
	public XmlResponseParser(InputContext context) throws RsbException {
		// Only passes the context on; all parsing belongs to XmlBase.
		super(context);
	}
}
