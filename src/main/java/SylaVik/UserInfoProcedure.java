/*
 * Fetches information about the user of the current session through a SOAP getUserInfo call and
 * emits it as a record. run sets up a session, builds the request headers with the session ID,
 * sends the request, then parses the response with this object as listener. execute either pushes
 * a record to the output or stores a fault in errorCode and errorMessage. run checks those fields
 * once parsing is done and throws if a fault was seen. getInfo only supplies the descriptive
 * markup of inputs and outputs.
 */
package SylaVik;

import java.util.Hashtable;

public class UserInfoProcedure extends SalesforceConnector implements ActionHandler, Operation{

	/**
	 * Set by execute when a parsed record carries a fault code and read by run after parsing; a
	 * non-null value is what makes run throw.
	 */
	private String errorCode = null;
	/**
	 * Becomes the message of the thrown exception: the fault string, or a generated text when the
	 * fault string is empty.
	 */
	private String errorMessage = null;
	
	/**
	 * Static description markup: each input with its source and default, then the output field
	 * names. The additionalInfo text is spliced in just before the closing tag.
	 */
	public String getInfo(){
		return "<rsb:info desc='Retrieves personal information for the user associated with the current session.'>" +
		"<ns prefix='sf' name='http://www.acmesoft.example/ns?SfOps/v1/'/>" +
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
		"<output name='AccessibilityMode' desc='Available in API version 7.0 and later. Indicates whether user interface modifications for the visually impaired are on (true) or off (false). The modifications facilitate the use of screen readers such as JAWS.' />" +
		"<output name='CurrencySymbol' desc='Currency symbol to use for displaying currency values. Applicable only when organizationMultiCurrency is false.' />" +
		"<output name='OrganizationId' desc='ID of the organization. Allows third-party tools to uniquely identify individual organizations in Salesforce, which is useful for retrieving billing or organization-wide setup information.' />" +
		"<output name='OrganizationMultiCurrency' desc='Indicates whether the user&apos;s organization uses multiple currencies (true) or not (false).' />" +
		"<output name='OrganizationName' desc='Name of the users organization or company.' />" +
		"<output name='OrgDefaultCurrencyIsoCode' desc='Default currency ISO code. Applicable only when organizationMultiCurrency is false. When the logged-in user creates any objects that have a currency ISO code, the API uses this currency ISO code if it is not explicitly specified in the create() call.' />" +
		"<output name='ProfileID' desc='ID of the profile associated with the role currently assigned to the user.' />" +
		"<output name='RoleID' desc='Role ID of the role currently assigned to the user.' />" +
		"<output name='SessionSecondsValid' desc='Number of seconds remaining until the user&apos;s session expires.' />" +
		"<output name='UserDefaultCurrencyIsoCode' desc='Default currency ISO code. Applicable only when organizationMultiCurrency is true. When the logged-in user creates any objects that have a currency ISO code, the API uses this currency ISO code if it is not explicitly specified in the create() call.' />" +
		"<output name='UserEmail' desc='The users email address.' />" +
		"<output name='UserFullName' desc='The users full name.' />" +
		"<output name='UserID' desc='The users id.' />" +
		"<output name='UserLanguage' desc='Users language, which controls the language for labels displayed in an application. String is 2-5 characters long. The first two characters are always an ISO language code, for example fr or en. If the value is further qualified by country, then the string also has an underscore (_) and another ISO country code, for example US or UK. For example, the string for the United States is en_US, and the string for French Canadian is fr_CA.' />" +
		"<output name='UserLocale' desc='Users locale, which controls the formatting of dates and choice of symbols for currency. The first two characters are always an ISO language code, for example fr or en. If the value is further qualified by country, then the string also has an underscore (_) and another ISO country code, for example US or UK. For example, the string for the United States is en_US, and the string for French Canadian is fr_CA.' />" +
		"<output name='UserName' desc='Users login name.' />" +
		"<output name='UserTimeZone' desc='Users time zone.' />" +
		"<output name='UserType' desc='Type of user license assigned to the Profile associated with the user.' />" +
		"<output name='UserUISkin' desc='Available in API version 7.0 and later. Returns the value Theme2 if the user is using the newer user interface theme of the online application, labeled Salesforce. Returns Theme1 if the user is using the older user interface theme, labeled Salesforce Classic. In the online application, this look and feel setting is configurable from Setup by clicking Customize | User Interface.' />"
		+ additionalInfo + "</rsb:info>";
	}

	/**
	 * Order matters here. Session setup comes before serverUrl and sessionId are read, headers are
	 * set before send, and the fault check can only follow parsing, because execute fills the
	 * error fields as records arrive.
	 */
	public void run(InputContext aContext) throws RsbException {
		// Debugging:
		if(RsbUtil.isDebugEnabled()){
			// Dumping happens before any other work, so the input is logged even if session setup
			// later fails.
			RsbUtil.dumpInput(aContext, (String[]) null);
		}
		
		// Stored in the inherited field so other members can reach this call's context.
		inputContext = aContext;
		
		// Make sure a session is available.
		ensureSession(aContext);
		
		// Create the SOAP envelope for the request.
		soapClient.setNamespace("urn:enterprise.soap.sforce.com");
		soapClient.setSoapAction("");
		// serverUrl is read only after ensureSession has run.
		soapClient.setUrl(serverUrl);
		soapClient.setMethod("getUserInfo");
		// The parser below is given this same path as its record path, so the client and the
		// parser agree on where results sit.
		soapClient.setResultPath("/soapenv:Envelope/soapenv:Body/getUserInfoResponse/result");
		// The client's existing header text is taken first and the session header is appended to
		// it, so headers already present are kept rather than replaced.
		String envelope = soapClient.getHeaders();
		
		// sessionId is inserted as is. Example: a session ID of abc gives a SessionHeader element
		// whose sessionId child holds abc.
		String sessionHeader = "<SessionHeader xmlns=\"urn:enterprise.soap.sforce.com\"><sessionId>"+sessionId+"</sessionId></SessionHeader>";
		
		envelope = envelope + sessionHeader;
		
		soapClient.setHeaders(envelope);
		
		// Executes the request.
		soapClient.send();
		
		// This is the raw response text. Faults arrive in the same body and are detected only
		// during parsing, not here.
		String result = soapClient.getResponse();
		
		// Initialize the xml parse engine.
		XmlBase soapParse = new XmlBase(aContext);
		
		// Maps fault element paths to record attribute names. execute tests the errorcode name, so
		// the two must stay in step.
		Hashtable nodeMap = new Hashtable();
		
		// Set the response nodes of the executed soap call.
		nodeMap.put("/soapenv:Envelope/soapenv:Body/soapenv:Fault/faultcode", "errorcode");
		// The fault string lands in exceptionMessage, which run later uses as the thrown message.
		nodeMap.put("/soapenv:Envelope/soapenv:Body/soapenv:Fault/faultstring", "exceptionMessage");
		
		// Registering this object is what routes parsed records into execute.
		soapParse.setListener(this);
		
		// Parses the executed soap call; each record found is handed to execute().
		soapParse.parseFromPath(result, nodeMap, "/soapenv:Envelope/soapenv:Body/getUserInfoResponse/result", true);
		
		// A fault recorded in execute() is thrown here.
		if(errorCode != null)
			throw new RsbException("GetUserInformation",errorMessage);
	}
	
	@Override
	public void execute(InputContext context) throws RsbException {
		// A record without a fault is passed on; a fault is kept to be thrown afterwards.
		JsonRecord record=context.currentRecord();
		// A record with no errorcode attribute is treated as user data: its markup is removed and
		// it is pushed to the output. Example: a response holding a Fault element yields a record
		// with errorcode set, so nothing is pushed and run throws.
		if(record.getAttribute("errorcode")==null){
			dropMarkup(record);
			context.pushRecord();
		}
		else{
			
			// Only the latest fault is kept; a later fault record overwrites an earlier one.
			errorCode = record.getAttribute("errorcode");
			errorMessage = record.getAttribute("exceptionMessage");
			
			// A null or empty fault string is replaced by a generated message. Example: code X
			// with no string gives a message ending in "Error Code: X".
			if(RsbUtil.isNullOrEmpty(errorMessage))
				errorMessage = "Could not get UserInformation from Salesforce. Error Code: " + errorCode;
		}
		
	}
}
