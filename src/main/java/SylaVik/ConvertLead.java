/*
 * Converts a Salesforce Lead through a SOAP convertLead call and reports the created record ids.
 * getDescription returns the metadata that declares the operation's inputs, outputs and defaults.
 * run checks three required inputs and stores the context. It then either calls login or takes the
 * supplied server URL and session id, configures soapClient, and builds the request body from the
 * inputs. It sends the request and passes the result element to an XmlBase parser that reports
 * back to this object as listener. The inherited fields context, soapClient, serverUrl, sessionId,
 * response and status are set by run in that order.
 */
package SylaVik;

public class ConvertLead extends SalesforceConnector implements Operation {

  /**
   * Returns one concatenated string: an rsb:info element whose input entries give each parameter's
   * description, default and settings source, whose output entries name the ids and success flag
   * read from the response, and which ends with the shared infoSuffix text.
   */
  public String getDescription() {
    return

  "<rsb:info desc='Converts a Lead into an Account, Contact, or (optionally) an Opportunity. '>" +
  "<ns prefix='sf' name='http://www.vendor.example/ns?SfOps/v1/'/>" +
  "<input name='serverurl' desc='Server URL from the login response. Needed if providing sessionid, otherwise provide loginurl, user and password.' />" +
  "<input name='loginurl'  desc='URL to the Salesforce server used for logging in. Needed if providing user and password to this call.' default='https://www.salesforce.com/services/Soap/c/21.0' source='sf_loginurl' />" +
  "<input name='sessionid' desc='Session ID from the login response. If this is unknown, enter your user and password in the respective fields to login.' />" +
  "<input name='user'      desc='Your Salesforce user name. This is required if no serverurl and sessionid have been provided.' source='sf_user' />" +
  "<input name='password'  desc='Your Salesforce password. This is required if no serverurl and sessionid have been provided.' source='sf_password' />" +
  "<input name='accesstoken'  desc='Your Salesforce access token. This can optionally be appended to your password instead of being input separately. It can be obtained via your personal information on salesforce.com.' source='sf_accesstoken'/>" +

  "<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>" +
  "<input name=showsslstatus       desc='Whether to return the list of SSL status messages.' values='FALSE,TRUE' default='FALSE'/>" +

  "<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />" +

  "<input name='proxy_server'      desc='IP Address or host name of the proxy server used for the request.' source='proxy_server' />" +
  "<input name='proxy_auto'        desc='Whether or not Proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' />" +
  "<input name='proxy_port'        desc='Port number of the proxy server.' source='proxy_port' />" +
  "<input name='proxy_user'        desc='User ID used to authenticate with the proxy server.' source='proxy_user' />" +
  "<input name='proxy_password'    desc='Password used to authenticate with the proxy server.' source='proxy_password' />" +
  "<input name='proxy_authscheme'  desc='The proxy server&apos;s authentication scheme.'  values='BASIC, DIGEST, PROPRIETARY, NONE, NTLM' def='BASIC' />" +
  "<input name='proxy_authtoken'   desc='The proxy authentication token.' />" +
  "<input name='proxy_ssltype'     desc='The proxy server&apos;s SSL type.'  values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/>" +

  "<input name='firewall_server'   desc='IP Address or host name of the firewall.' source='firewall_host' />" +
  "<input name='firewall_port'     desc='Port number of the firewall.' source='firewall_port' />" +
  "<input name='firewall_user'     desc='User ID used to authenticate with the firewall.' source='firewall_user' />" +
  "<input name='firewall_password' desc='Password used to authenticate with the firewall.' source='firewall_password' />" +
  "<input name='firewall_type'     desc='The type of the firewall.' values='TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='TUNNEL'/>" +

  "<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>" +

  "<input name='logfile'           desc='The connector will log the exchange/transferred data to this file.'/>" +
  "<input name=internalconfig#     desc='Sets a configuration setting on component.'/>" +

  "<input name='convertedstatus' desc='Valid LeadStatus value for a converted lead.' required='true' />" +
  "<input name='donotcreateopportunity' desc='Specifies whether to create an Opportunity during lead conversion (FALSE, the default) or not (TRUE). Set this flag to TRUE only if you do not want to create an opportunity from the lead. An opportunity is created by default.' values='FALSE,TRUE' default='FALSE'/>" +
  "<input name='leadid' desc='Id of the Lead to be converted.' required='true' />" +
  "<input name='opportunityname' desc='Name of the opportunity to create. If no name is specified, then this value defaults to the company name of the lead. The maximum length of this field is 80 characters. If doNotCreateOpportunity argument is true, then no Opportunity is created and this field must be left blank; otherwise, an error is returned.' />" +
  "<input name='overwriteleadsource' desc='Specifies whether to overwrite the LeadSource field on the target Contact object with the contents of the LeadSource field in the source Lead object (TRUE), or not (FALSE, the default).' values='FALSE,TRUE' default='FALSE' />" +
  "<input name='ownerid' desc='Id of the user currently owning the Lead.' required='true' />" +
  "<input name='sendnotificationemail' desc='Specifies whether to send a notification email to the owner specified in the ownerId (TRUE) or not (FALSE, the default).' values='FALSE,TRUE' default='FALSE' />" +

  "<output name='accountid' desc='Id of the newly created Account.' />" +
  "<output name='contactid' desc='Id of the newly created Contact.' />" +
  "<output name='leadid' desc='Id of the converted Lead.' />" +
  "<output name='opportunityid' desc='Id of the newly created Opportunity.' />" +
  "<output name='success' desc='Success (true) or failure (false) of the conversion.' />" +
  infoSuffix +
  "</rsb:info>";
  }

  /**
   * Only convertedstatus, leadid and ownerid are checked before network work starts, so a missing
   * one throws a QueryException without creating a SOAP client or logging in.
   */
  public void run(InputContext context) throws RsbException {
    // Tracing of the incoming context happens only when tracing is enabled, and no extra names are
    // passed.
    if (StringUtil.isTracing()) {
      StringUtil.trace(context, (String[]) null);
    }

    // mandatory inputs
    if (StringUtil.isNullOrEmpty(context.getInput("convertedstatus")))
      throw ErrorFactory.create("QueryException", "The 'convertedstatus' input attribute must be specified.", new Object[0]);
    if (StringUtil.isNullOrEmpty(context.getInput("leadid")))
      throw ErrorFactory.create("QueryException", "The 'leadid' input attribute must be specified.", new Object[0]);
    if (StringUtil.isNullOrEmpty(context.getInput("ownerid")))
      throw ErrorFactory.create("QueryException", "The 'ownerid' input attribute must be specified.", new Object[0]);
    // The context is stored on the instance only after all three checks pass, so a rejected call
    // leaves the previously stored context in place.
    this.context=context;

    // initialization
    soapClient = new SoapQueryClient(context);

    // Login runs when either value is missing. For example, a sessionid given with an empty
    // serverurl still triggers login, and the supplied session id is not used. Both values must be
    // present to skip it.
    if(StringUtil.isNullOrEmpty(context.getInput("sessionid")) || StringUtil.isNullOrEmpty(context.getInput("serverurl"))) {
      login(context);
    } else {
      serverUrl = context.getInput("serverurl");
      sessionId = context.getInput("sessionid");
    }
    // These settings are applied after the login-or-reuse branch because they read serverUrl and
    // sessionId, which that branch is responsible for filling.
    soapClient.setNamespace("urn:enterprise.soap.sforce.com");
    soapClient.setServerUrl(serverUrl);
    soapClient.setMethodName("convertLead");
    // The session id is inserted as text into the SessionHeader, which travels with the request
    // and identifies the authenticated session.
    soapClient.setHeaderXml( "<SessionHeader xmlns=\"urn:enterprise.soap.sforce.com\"><sessionId>" + sessionId + "</sessionId></SessionHeader>");

    // The body is assembled as raw XML text. Input values are appended exactly as received, and
    // the elements appear in the order written here.
    StringBuffer sb=new StringBuffer();
    sb.append("<convertedStatus>");
    sb.append    (context.getInput("convertedstatus"));
    sb.append("</convertedStatus>");
    sb.append("<doNotCreateOpportunity>");
    sb.append    (context.getInput("donotcreateopportunity"));
    sb.append("</doNotCreateOpportunity>");
    sb.append("<overwriteLeadSource>");
    sb.append    (context.getInput("overwriteLeadSource"));
    sb.append("</overwriteLeadSource>");
    // opportunityName is added only when that input has a value, so a blank name produces no
    // element at all rather than an empty one.
    if (!StringUtil.isNullOrEmpty(context.getInput("opportunityName"))) {
      sb.append  ("<opportunityName>");
      sb.append    (context.getInput("opportunityName"));
      sb.append  ("</opportunityName>");
    }
    sb.append("<leadId>");
    sb.append    (context.getInput("leadid"));
    sb.append("</leadId>");
    sb.append("<ownerId>");
    sb.append    (context.getInput("ownerid"));
    sb.append("</ownerId>");
    sb.append("<sendNotificationEmail>");
    // Only this flag is lowercased, so an input of TRUE is sent as true. The other flags are sent
    // exactly as the input gives them.
    sb.append    (context.getInput("sendnotificationemail").toLowerCase());
    sb.append("</sendNotificationEmail>");

    // The leadConverts element is opened with an empty second argument, and the prebuilt body is
    // appended inside it as one block.
    soapClient.openElement("leadConverts", "");
    soapClient.appendXml(sb.toString());
    // This path is the same one the parser uses below, so both the client and the parser work on
    // the single convertLeadResponse result element.
    soapClient.setEndpoint("/soapenv:Envelope/soapenv:Body/convertLeadResponse/result");

    // parseResponse runs only after send, and response and status are read afterwards, so they
    // reflect this call's reply.
    soapClient.send();
    soapClient.parseResponse();

    response = soapClient.getResponse();
    status = soapClient.getStatus();

    // The parser reads the stored response from the result path and reports what it finds to this
    // object, which acts as the listener that receives the output values.
    XmlBase parser = new XmlBase(context);
    parser.setListener(this);
    parser.parseFromPath(response, (java.util.Hashtable<String,String>) null, "/soapenv:Envelope/soapenv:Body/convertLeadResponse/result", true);
  }
  }
