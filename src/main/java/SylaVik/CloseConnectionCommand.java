/*
 * Operation whose info XML declares one required input, connectionid; execute passes that value to
 * HttpRequester.closeConnection.
 */
package SylaVik;

public class CloseConnectionCommand implements OperationInfo {

    public String getInfo() {
        return "<rsb:info desc='Close the alive http connections.'>" +
            "<input name='connectionid' desc='The connection id.' required='true' />" +
            "</rsb:info>";
    }

    public void execute(ConnectorContext context) throws ConnectorException {
        HttpRequester.closeConnection(context.getParameter("connectionid"));
    }
}
