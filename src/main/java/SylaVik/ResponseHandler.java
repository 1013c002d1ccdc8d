package SylaVik;

/** The row callback of {@link XmlResponseParser} under the name other operations implement. */
public interface ResponseHandler extends ActionHandler {
	void handleRow(ConnectorContext context) throws ConnectorException;

	default void execute(InputContext context) throws RsbException {
		handleRow((ConnectorContext) context);
	}
}
