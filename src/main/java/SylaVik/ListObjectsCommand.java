/*
 * Lists the objects of a Salesforce account by sending a describeGlobal SOAP call and turning each
 * sobjects entry of the response into a row. execute either logs in or reuses a session that was
 * given, sends the request, and parses the response with itself registered as the row listener.
 * handleRow stores fault details in errorCode and errorMessage, and execute throws after parsing
 * if a fault was recorded. getInfo describes the inputs and outputs as rsb:info XML.
 */
package SylaVik;

import java.util.Hashtable;

public class ListObjectsCommand extends BaseOperation implements ResponseHandler, OperationInfo {

  /**
   * Set by handleRow during parsing; a non-null value afterwards means the response carried a
   * fault.
   */
  private Object errorCode;
  private String errorMessage;

  /**
   * Metadata only: it describes the call but does not run it. The SSL output entries are appended
   * from sslOutputsXml.
   */
  public String getInfo() {
    return "<rsb:info desc='Gets the names of all objects available to your Salesforce account.'>"
        + "<ns prefix='sf' name='http://www.vendor.example/ns?SfOps/v1/'/>"
        + "<input name='serverurl' desc='Server URL from the login response. Needed if providing sessionid, otherwise provide loginurl, user and password.' />"
        + "<input name='loginurl'  desc='URL to the Salesforce server used for logging in. Needed if providing user and password to this call.' default='https://www.salesforce.com/services/Soap/c/21.0' source='sf_loginurl' />"
        + "<input name='sessionid' desc='Session ID from the login response. If this is unknown, enter your user and password in the respective fields to login.' />"
        + "<input name='user'      desc='Your Salesforce user name. This is required if no serverurl and sessionid have been provided.' source='sf_user' />"
        + "<input name='password'  desc='Your Salesforce password. This is required if no serverurl and sessionid have been provided.' source='sf_password' />"
        + "<input name='accesstoken'  desc='Your Salesforce access token. This can optionally be appended to your password instead of being input separately. It can be obtained via your personal information on salesforce.com.' source='sf_accesstoken'/>"+
        "<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>" +
        "<input name=showsslstatus       desc='Whether to return the list of SSL status messages.' values='FALSE,TRUE' default='FALSE'/>" +
            "<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />"
        + "<input name='proxy_server'      desc='IP Address or host name of the proxy server used for the request.' source='proxy_server' />"
        + "<input name='proxy_auto'        desc='Whether or not Proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' />"
        + "<input name='proxy_port'        desc='Port number of the proxy server.' source='proxy_port' />"
        + "<input name='proxy_user'        desc='User ID used to authenticate with the proxy server.' source='proxy_user' />"
        + "<input name='proxy_password'    desc='Password used to authenticate with the proxy server.' source='proxy_password' />"
        + "<input name='proxy_authscheme'  desc='The proxy server&apos;s authentication scheme.'  values='BASIC, DIGEST, PROPRIETARY, NONE, NTLM' def='BASIC' />"
        + "<input name='proxy_authtoken'   desc='The proxy authentication token.' />"
        + "<input name='proxy_ssltype'     desc='The proxy server&apos;s SSL type.'  values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/>"
        + "<input name='firewall_server'   desc='IP Address or host name of the firewall.' source='firewall_host' />"
        + "<input name='firewall_port'     desc='Port number of the firewall.' source='firewall_port' />"
        + "<input name='firewall_user'     desc='User ID used to authenticate with the firewall.' source='firewall_user' />"
        + "<input name='firewall_password' desc='Password used to authenticate with the firewall.' source='firewall_password' />"
        + "<input name='firewall_type'     desc='The type of the firewall.' values='TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='TUNNEL'/>"
        + "<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>"
        + "<input name='logfile'           desc='The connector will log the exchange/transferred data to this file.'/>" +
            "<input name=internalconfig#     desc='Sets a configuration setting on component.'/>" +          "<output name='objectcount'   desc='Count of the objects available.' />"
        + "<output name='objectname#'   desc='Names of the objects available.' />"
        + sslOutputsXml
        + "</rsb:info>";
  }

  public void execute(ConnectorContext context) throws ConnectorException {
      // Logs the incoming request when logging is enabled, before any network work starts.
      if (StringUtil.isLogging()) {
          StringUtil.logRequest(context, (String[]) null);
      }
    // Kept on the instance for use after this method returns.
    this.context = context;
    soapClient = new SoapClient(context);

    // The session id and server URL are only used as a pair: if either is empty, login(context)
    // runs, even when the other value was given.
    if (StringUtil.isEmpty(context.getParameter("sessionid"))
        || StringUtil.isEmpty(context.getParameter("serverurl"))) {
      login(context);
    } else {
      serverUrl = context.getParameter("serverurl");
      sessionId = context.getParameter("sessionid");
    }

    // Namespace, server URL, method name, session header and endpoint must all be set before send.
    soapClient.setNamespace("urn:enterprise.soap.sforce.com");
    soapClient.setServerUrl(serverUrl);

    soapClient.setMethodName("describeGlobal");
    StringBuilder headerXml = new StringBuilder();
    // The session id is sent in a SessionHeader element that uses the same namespace as the call.
    headerXml.append(
        "<SessionHeader xmlns=\"urn:enterprise.soap.sforce.com\"><sessionId>").append(sessionId)
        .append("</sessionId></SessionHeader>");
    soapClient.setHeaderXml(headerXml.toString());

    soapClient.setEndpoint("/soapenv:Envelope/soapenv:Body/describeGlobalResponse/result");

    soapClient.send();
    // The raw response text goes to the parser below, so a fault is found only after parsing.
    String responseText = soapClient.getResponse();

    XmlResponseParser xmlParse = new XmlResponseParser(context);

    // Maps response paths to row column names: the fault code and text become errorcode and
    // exceptionMessage, and each object's name and queryable flag become tablename and queryable.
    Hashtable selection = new Hashtable();
    selection.put("/soapenv:Envelope/soapenv:Body/soapenv:Fault/faultcode", "errorcode");
    selection.put("/soapenv:Envelope/soapenv:Body/soapenv:Fault/faultstring", "exceptionMessage");
    selection.put("/soapenv:Envelope/soapenv:Body/describeGlobalResponse/result/sobjects/name"        , "tablename");
    selection.put("/soapenv:Envelope/soapenv:Body/describeGlobalResponse/result/sobjects/queryable"   , "queryable");

    // Registers this object as the ResponseHandler before parsing starts, so it can receive the
    // rows of this parse.
    xmlParse.setListener(this);
    xmlParse.parseFromPath(responseText, selection,
                           "/soapenv:Envelope/soapenv:Body/describeGlobalResponse/result/sobjects", false);

    // The locator and record count are read from the SOAP client into inherited fields after
    // parsing.
    locator = soapClient.getLocator();
    recordCount = soapClient.getRecordCount();

    // The fault is reported only once parsing has finished, as a ConnectorException that carries
    // errorMessage.
    if (errorCode != null) {
      throw new ConnectorException("ListObjects", errorMessage);
    }

  }

  @Override
  public void handleRow(ConnectorContext context) throws ConnectorException {
    ResultRow row = context.getRow();

    // A row without errorcode is an object row and is passed on through context.complete(); a row
    // with one is recorded instead and never completed.
    if (row.getValue("errorcode") == null) {
      context.complete();
    } else {
      errorCode = row.getValue("errorcode");
      errorMessage = row.getValue("exceptionMessage");
      // If the fault string is empty, a message is built from the code; for example, code "E1"
      // gives text ending in "Error Code: E1".
      if (StringUtil.isEmpty(errorMessage)) {
        errorMessage = "Could not get the list of tables from Salesforce. Error Code: " +
          errorCode;
      }
    }
  }
}
