/*
 * Builds and sends SOAP requests to the Salesforce enterprise API and turns the responses into
 * rows. Before any request, executeAction calls ensureSession, which either reuses a cached
 * session ID and server URL, takes them from the inputs, or calls login. For each action the
 * request body is built, either as one sObjects element through writeObjectFields or as several
 * through writeObjectRows. The response is then parsed with this connector as the listener, so
 * execute sees each result row, holds back error rows and flattens the rest through dropMarkup.
 * The shared SoapQueryClient is reset after each login and each action, so no request state
 * carries over.
 */
package SylaVik;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;

public class SalesforceConnector extends BaseConnector implements ActionHandler {
	
	/**
	 * Output descriptors for certificate details, held in a static field that the constructor
	 * replaces with an empty string.
	 */
	public static String sslOutputsXml =
		"<output name=ssl:issuer          desc='The issuer of the SSL certificate.' />" +
		"<output name=ssl:subject         desc='The subject of the SSL certificate.' />" +
		"<output name=ssl:effectivedate    desc='A date before which the certificate is not valid.'/>" +
		"<output name=ssl:expirationdate   desc='A date after which the certificate is not valid.'/>" +
		"<output name=ssl:issuer           desc='The issuer of the SSL certificate.' />" +
		"<output name=ssl:publickey        desc='The public key of the certificate.'/>" +
		"<output name=ssl:serialnum        desc='The serial number of the certificate encoded as a String.'/>" +
		"<output name=ssl:status#          desc='Shows the progress of the secure connection. Only returned if &apos;showsslstatus&apos; is TRUE.'/>" +
		"<output name=ssl:subject          desc='The subject of the SSL certificate.' />";
	
	
	// global constants
	final static String providerName = "salesforce";
	final static String addAction = "add";
	final static String deleteAction = "delete";
	final static String selectAction = "select";
	final static String updateAction = "update";
	final static String upsertAction = "upsert";
	final static String queryAction = "query";
	final static String queryAllAction = "queryAll";
	final static String queryMoreAction = "querymore";
	final static String getDeletedAction = "getDeleted"; 
	
	/**
	 * Namespace declaration that binds the prefix 'sf' to its URI, as a single ns element.
	 */
	final static String namespaceXml =
		"<ns prefix='sf' name='http://www.vendor.example/ns?SfOps/v1/'/>";	
	
	/**
	 * Input descriptors shared by the actions: a session ID with its server URL, or a user and
	 * password, plus SSL, timeout, proxy, firewall and logging settings, each with its description
	 * and, for some, a default or value list.
	 */
	final static String inputsXml = 
		"<input name='serverurl' desc='Server URL from the login response. Needed if providing sessionid, otherwise provide loginurl, user and password.' />" +
		"<input name='loginurl'  desc='URL to the Salesforce server used for logging in. Needed if providing user and password to this call.' default='https://www.salesforce.com/services/Soap/c/21.0' source='sf_loginurl' />" +	
		"<input name='sessionid' desc='Session ID from the login response. If this is unknown, enter your user and password in the respective fields to login.' />" + 
		"<input name='user'      desc='Your Salesforce user name. This is required if no serverurl and sessionid have been provided.' source='sf_user' />" +
		"<input name='password'  desc='Your Salesforce password. This is required if no serverurl and sessionid have been provided.' source='sf_password' />" +
		"<input name='accesstoken'  desc='Your Salesforce access token. This can optionally be appended to your password instead of being input separately. It can be obtained via your personal information on salesforce.com.' source='sf_accesstoken'/>" +
		"<input name=sslcert             " +
			"desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' " +
			"def='TRUSTED'/>" +
			
		"<input name=showsslstatus       " +
			"desc='Whether to return the list of SSL status messages.' values='FALSE,TRUE' default='FALSE'/>" +
			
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
		"<input name=sslcert             " +
			"desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' " +
			"def='TRUSTED'/>" +
			
		"<input name='logfile'           desc='The connector will log the exchange/transferred data to this file.'/>" +
		"<input name=internalconfig#     desc='Sets a configuration setting on component.'/>";		

	
	/**
	 * Callback URL input, marked required, for callers that need a remote access application's
	 * callback.
	 */
	final static String callbackUrlInputXml =
		"<input name='callbackurl' desc='The callback url of the salesforce app, this must match the value in the Callback URL field in the remote access application definition exactly.' required='true'/>";
	
	/**
	 * Descriptors of the options for sending email (copying the sender, activity logging,
	 * signature, priority, reply address, subject, template, sender name).
	 */
	final static String emailInputsXml = 		
		"<input name='bccSender' desc='Indicates whether the email sender receives a copy of the email that is sent. For a mass mail, the sender is only copied on the first email sent.'  values='TRUE, FALSE' default='TRUE' />" +
		"<input name='saveAsActivity'    desc='This argument only applies if the recipient list is based on targetObjectId or targetObjectIds.' values='TRUE, FALSE' default='TRUE' />" +
		"<input name='useSignature'      desc='Indicates whether the email includes an email signature if the user has one configured.' values='TRUE, FALSE' default='TRUE' />" +
		"<input name='emailPriority'     desc='The priority of the email.' values='HIGHEST, HIGH, NORMAL, LOW, LOWEST' def='NORMAL' />" +
		"<input name='replyTo'           desc='The email address that receives the message when a recipient replies.' />" +
		"<input name='subject'           desc='The email subject line. If you are using an email template and attempt to override the subject line, an error message is returned.' />" +
		"<input name='templateId'        desc='The ID of the template to be merged to create this email.' />" +
		"<input name='senderDisplayName' desc='The name that appears on the From line of the email.' />";
	
	/**
	 * Descriptors of email recipients, bodies and attachments; the address lists are
	 * semicolon-separated strings.
	 */
	final static String emailRecipientInputsXml =
		"<input name='bccAddresses' desc='An array of blind carbon copy (BCC) addresses. The maximum allowed is 25. This argument is allowed only when a template is not used (please separate addresses by using semicolons).' />"+
		"<input name='ccAddresses'         desc='An array of carbon copy (CC) addresses. The maximum allowed is 25. This argument is allowed only when a template is not used (please separate addresses by using semicolons).' />"+
		"<input name='charset'             desc='The character set for the email. If this value is null, the user&apos;s default value is used. Unavailable if specifying templateId because the template specifies the character set.' />"+
		"<input name='documentAttachments' desc='An array listing the ID of each Document you want to attach to the email. You can attach multiple documents as long as the total size of all attachments does not exceed 10 MB.' />"+
		"<input name='fileAttachments'     desc='An array listing the file names of the binary and text files you want to attach to the email. You can attach multiple files as long as the total size of all attachments does not exceed 10 MB.' />"+
		"<input name='fileData#'           desc='The data string which is base64 encoded with the attachment file. You can attach multiple files as long as the total size of all attachments does not exceed 10 MB.' />"+
		"<input name='htmlBody'            desc='The HTML version of the email, specified by the sender. The value is encoded according to the specification associated with the organization.' />"+
		"<input name='inReplyTo'           desc='The In-Reply-To field of the outgoing email. Identifies the emails to which this one is a reply (parent emails).' />"+
		"<input name='orgWideEmailAddressId'   desc='The object ID of the OrgWideEmailAddress associated with the outgoing email. OrgWideEmailAddress.DisplayName cannot be set if the senderDisplayName field is already set.' />"+
		"<input name='plainTextBody'       desc='The text version of the email, specified by the sender.' />"+
		"<input name='references'          desc='The References field of the outgoing email. Identifies an email thread. Contains the parent emails' Message-ID and References fields and possibly In-Reply-To fields.' />"+
		"<input name='targetObjectId'      desc='The object ID of the contact, lead, or user the email will be sent to.' />" +
		"<input name='toAddresses'         desc='An array of email address you are sending the email to. The maximum allowed is 100. This argument is allowed only when a template is not used (please separate addresses by using semicolons).' />"+
		"<input name='whatId'              desc='If you specify a contact for the targetObjectId field, you can specify a whatId as well. This helps to further ensure that merge fields in the template contain the correct data.'/>";
	
	
	/**
	 * Created lazily by login or ensureSession and reused for every request; reset after each use.
	 */
	SoapQueryClient soapClient = null;
	
	String loginUrl = "";		
	/**
	 * Session ID and server URL cached after a login or taken from the inputs; while both are
	 * non-empty, ensureSession reuses them and makes no further login call.
	 */
	String sessionId = "";
	String serverUrl = "";	
	
	/**
	 * Error state shared between executeAction, which resets it before parsing, and execute, which
	 * adds to it for each error row; executeAction then decides whether to throw.
	 */
	StringBuilder errorMessages = new StringBuilder();
	boolean throwOnErrors = false;
	
	boolean hasErrors = false;
	

	/**
	 * sslOutputsXml is static, so building any connector clears it for all instances.
	 */
	public SalesforceConnector() {
		
		sslOutputsXml = "";
		initialize(false);
	}
	

	/**
	 * Logs in to salesforce to retrieve the Session ID
	 *
	 * @param context
	 * 
	 * @throws RsbException
	 */
	void login(InputContext context) throws RsbException {
			
		// Stays null on success; any branch that sets it makes the method throw a LoginException
		// at the end.
		String errorMsg = null;		
				
		// instantiate
		if (this.soapClient == null) {
			this.soapClient = new SoapQueryClient(context);
		}
				
		// The access token, when given, is appended directly to the password, so the server
		// receives password plus token as one value.
		String user = context.getString("user");			
		String pass = context.getString("password");				
		
		// add access token (if available)
		if (!StringUtil.isEmpty(context.getString("accesstoken"))) {
			pass += context.getString("accesstoken");				
		}
		
		// do we have a user and pass?
		if (!StringUtil.isEmpty(user) && !StringUtil.isEmpty(pass)) {

			// The login call goes to loginurl rather than the cached server URL, and its result
			// element is set as the client endpoint.
			String response = "";
				
			// setup the login request
			this.soapClient.addParameter("username", user);
			this.soapClient.addParameter("password", pass);
			this.soapClient.setMethodName("login");
			this.soapClient.setNamespace("urn:enterprise.soap.sforce.com");					
			this.soapClient.setUrl(context.getString("loginurl"));
			
			this.soapClient.setEndpoint("/soapenv:Envelope/soapenv:Body/loginResponse/result");
			
			// make the request
			this.soapClient.send();
				
			response = this.soapClient.getResponse();						
			
			XmlBase parser = new XmlBase(context);			
			
			// Maps the XPaths of the login result and of a SOAP fault to column names, so one
			// parsed row carries either the session data or the fault code and message.
			Hashtable<String,String> mapPaths = new Hashtable<String, String>();
			
			mapPaths.put("/soapenv:Envelope/soapenv:Body/loginResponse/result/sessionId", "sessionid");
			mapPaths.put("/soapenv:Envelope/soapenv:Body/loginResponse/result/serverUrl", "serverUrl");
			mapPaths.put("/soapenv:Envelope/soapenv:Body/soapenv:Fault/faultcode", "errorcode");
			mapPaths.put("/soapenv:Envelope/soapenv:Body/soapenv:Fault/faultstring", "exceptionMessage");
			
			// An empty list and false are passed along with the path map; the first parsed item is
			// then read as the login answer.
			parser.init(mapPaths, new ArrayList<String>(), false);
							
			parser.feedParser(response);
			
			ArrayList<JsonRecord> items = parser.getItems();

			// No parsed row means the response matched none of the mapped paths, which is reported
			// as a bad login URL.
			if (items.size() > 0) {

				JsonRecord row = items.get(0);
				
				// A fault code marks a failed login; its faultstring becomes the exception
				// message.
				if (row.get("errorcode") != null) {

					errorMsg = row.get("exceptionMessage");
					
				} else {
				
					this.serverUrl = row.get("serverurl");
					this.sessionId = row.get("sessionid");
				}
			}
			else{
				errorMsg ="Unable to login. Please check the Login Url.";
			}
			
			// store cookies and headers
			this.cookies = this.soapClient.getCookies();
			this.headers = this.soapClient.getHeaders();				
			
			this.soapClient.reset();		
							
		} else {				
			// An empty user, or an empty password with no access token, fails before any request
			// is sent.
			errorMsg = "Login failed: You must provide a user and password to login.";
		}
			
		// throw an error if user/pass provided were incorrect	
		if (errorMsg != null) {					
			throw MessageCatalog.createError("LoginException", errorMsg);
		}							
	}	
	
	
	/**
	 * Builds the request for one action on the given object type, sends it with a session header,
	 * and parses the result rows through execute; supported actions are add, update, upsert,
	 * delete, query and getDeleted, and any other value throws a SoapException.
	 */
	public void executeAction(InputContext context, String action, String object)
			throws RsbException {				
		
		// ensureSession guarantees a client and a usable session ID and server URL before any
		// request is built.
		this.ensureSession(context);		    
		
	    String resultsPath = "";
	    
		// set the namespace for the query
		this.soapClient.setNamespace("urn:enterprise.soap.sforce.com");																									
		// Clears any body left from an earlier call; all data calls go to the server URL returned
		// by login or supplied as input.
		this.soapClient.setBodyXml("");
		this.soapClient.setUrl(this.serverUrl);
		
		boolean moreRows = false; 
		

		if (action.equals("add")) {     
			
			
			// When any new:* input reports a count above zero, the multi-row writer builds the
			// body; otherwise the single-object writer does.
			String[] keys = context.getInputSpec().findKeys(
					"new:*");
			
			
			for (int i = 0; i < keys.length; i++) {
				if (context.getCount(keys[i]) > 0) {
					moreRows = true;					
					break;
				}
			}  
		    	 
			
			
			// set the function name first
	    	this.soapClient.setMethodName("create");	
			
	    	if (moreRows){
	    		this.writeObjectRows(context, object);
	    	}
	    	else{
				this.writeObjectFields(context, object);
	    	}
									        							
	    	resultsPath = "/soapenv:Envelope/soapenv:Body/createResponse/result";
	    	
		} else if (action.equals("update")) {


			// set the function name first
	    	this.soapClient.setMethodName("update");	    		    	
	    		    	
	    	// add ids
	    	if (context.getCount("id") == 1) {
	    		
	    		// Exactly one id: the Id element is written first, then the fields, inside the
	    		// single object.
	    		this.soapClient.appendXml("<ns:Id>" + StringUtil.escapeXml(context.getString("id")) + "</ns:Id>");
	    		this.writeObjectFields(context, object);
	    	} else {		    	
		    	
		    	// Zero or several ids go through writeObjectRows, which requires the id count to
		    	// match the row count when more than one id is given.
		    	moreRows = true;		    	
		    	this.writeObjectRows(context, object);		    		    	
	    	}
					    		    	
			resultsPath = "/soapenv:Envelope/soapenv:Body/updateResponse/result";		        							
        		        	        	
		} else if (action.equals("upsert")) {

			String[] keys = context.getInputSpec().findKeys(
			"new:*");
	
			
			for (int i = 0; i < keys.length; i++) {
				if (context.getCount(keys[i]) > 0) {
					moreRows = true;					
					break;
				}
			}  
		    	 
			
			
			// set the function name first
	    	this.soapClient.setMethodName("upsert");

			// ExternalIDFieldName			
			this.soapClient.addParameter("externalIDFieldName", context.getString("externalidcolumn"));
	    	    	
	    	// Same writer choice as add; the externalidcolumn input names the field that the
	    	// server matches records on.
	    	if (moreRows){
	    		this.writeObjectRows(context, object);
	    	}
	    	else{
				this.writeObjectFields(context, object);
	    	}

			resultsPath = "/soapenv:Envelope/soapenv:Body/upsertResponse/result";
				        							
		} else if (action.equals("delete")) {							

			// set the function name first
	    	this.soapClient.setMethodName("delete");
	    	
	    	// One ids parameter is added per id value, in input order.
	    	for (int i = 0; i < context.getCount("id"); i++) {    		    	
	    		this.soapClient.addParameter("ids", context.getStringAt("id", i));
	    	}

	    	if (context.getCount("id") > 1){
	    		moreRows = true;
	    	}

	        resultsPath = "/soapenv:Envelope/soapenv:Body/deleteResponse/result";

	    } else if (action.equals("query")) {

			// set the function name first
	    	this.soapClient.setMethodName("query");
	    	
	    	// batchsize?
	    	if (!StringUtil.isEmpty(context.getString("batchsize"))) {
                // The batch size is added as a QueryOptions element after any header XML already
                // on the client, so the session header added later follows it.
                String headerXML = soapClient.getHeaderXml();
                String batchSize = headerXML+"<QueryOptions><batchSize>"+StringUtil.escapeXml(context.getString("batchsize"))+"</batchSize></QueryOptions>";
                this.soapClient.setHeaderXml(batchSize);
	    	}
	    	
	    	this.soapClient.addParameter("queryString", context.getString("query"));	    	
	    	resultsPath = "/soapenv:Envelope/soapenv:Body/queryResponse/result/records";	

		} else if (action.equals("getDeleted")) {

			// set the function name first
	    	this.soapClient.setMethodName("getDeleted");	    		    	
	    		    	
	    	// add the object type and date range
    		this.soapClient.addParameter("sObjectType", object);	    		
    		// startdate and enddate are passed through unchanged as the time window for deleted
    		// records of the object type.
    		this.soapClient.addParameter("startDate", context.getString("startdate"));
    		this.soapClient.addParameter("endDate", context.getString("enddate"));
					    		    	
    		resultsPath = "/soapenv:Envelope/soapenv:Body/getDeletedResponse/result/deletedRecords";		        							

		} else {					
			throw MessageCatalog.createError("SoapException",
				"Invalid action type.");
		} 
		 

		// The session header is appended to the existing header XML, after any QueryOptions
		// element; the session ID is XML-escaped.
		this.soapClient.setHeaderNamespace("urn:enterprise.soap.sforce.com");
        String headerXML = soapClient.getHeaderXml();
        String sHeader = headerXML+"<SessionHeader xmlns=\"urn:enterprise.soap.sforce.com\"><sessionId>"+StringUtil.escapeXml(sessionId)+"</sessionId></SessionHeader>";

        //AllOrNone
        if(!StringUtil.isEmpty(context.getString("AllOrNone")) && StringUtil.toBoolean(context.getString("AllOrNone"), false))
            sHeader+="<AllOrNoneHeader><allOrNone>"+StringUtil.toBoolean(context.getString("AllOrNone"), false)+"</allOrNone></AllOrNoneHeader>";
        // The AllOrNone header is added only when AllOrNone is non-empty and parses as true, so it
        // always carries true; for example, AllOrNone "true" adds <allOrNone>true</allOrNone>.
        soapClient.setHeaderXml(sHeader);
		// make the request
		this.soapClient.send();


		String sData = this.soapClient.getResponse();											       
		
		// Error state is reset for every call, so messages from an earlier action never carry
		// over.
		errorMessages = new StringBuilder();
		
		hasErrors = false;
		
		// throwsoaperrors defaults to true; when false, execute passes error rows through instead
		// of collecting them.
		throwOnErrors = StringUtil.toBoolean(context.getString("throwsoaperrors"), true);
		
		XmlBase parser = new XmlBase(context);
		// This connector is the parser's listener, so every record under resultsPath reaches
		// execute as a row.
		parser.setListener(this);
		
		parser.parseFromPath(sData, (Hashtable<String,String>)null, resultsPath, true);
		
		// Every error row is collected first and the exception is thrown once after parsing; for
		// example, two failures give "CODE1:msg1. CODE2:msg2. ".
		if (hasErrors && throwOnErrors) {
			throw new DecodeException(errorMessages.toString());
		}	        
        
		// store
		this.cookies = this.soapClient.getCookies();
		this.headers = this.soapClient.getHeaders();		
        
        this.soapClient.reset();        
	}	
	
	/**
	 * Called once for each parsed result row; decides whether the row is reported as an error or
	 * emitted as output.
	 */
	public void execute(InputContext xcontext) throws RsbException {
		JsonRecord row = xcontext.getRow();
		
		String status = row.get("errors_statuscode");
		
		// A row with an error status code is held back and added to the messages only when errors
		// are thrown; otherwise it is emitted with its error columns.
		if (status !=null && throwOnErrors){			
				hasErrors = true;
				errorMessages.append(status);
				
				String message = row.get("errors_message");
				
				if (!StringUtil.isEmpty(message)){	
					errorMessages.append(":").append(message);
				}
				errorMessages.append(". ");
			
		}
		else {
			// Markup columns are dropped before nextRow stores the row.
			dropMarkup(row);
			xcontext.nextRow();
		}
	}

	/** A record read as a row keeps its fields only: not its attributes (xsi:type, xsi:nil), its own text (_) or the element of a parent holding the parent's fields. */
	static void dropMarkup(JsonRecord row) {
		// The column names are taken once before removing, so each check is made against the
		// original full set.
		String[] names = row.getColumnNames();
		for (String name : names) {
			// "_" is the element's own text and any name with '@' is an attribute column.
			boolean parent = name.equals("_") || name.indexOf('@') >= 0;
			// A name is also dropped when another column starts with it plus "_", ignoring case;
			// for example, with Owner and Owner_Name present, Owner is removed and Owner_Name
			// stays.
			for (String other : names) parent |= other.toLowerCase().startsWith(name.toLowerCase() + "_");
			if (parent) row.remove(name);
		}
	}
	

	/**
	 * Writes one sObjects element typed as the given object; each new:* input becomes a field
	 * element named after the text that follows the four-character "new:" prefix.
	 */
	public void writeObjectFields(InputContext context, String object) throws RsbException {        		
		
		// The object type goes into xsi:type under the sobject namespace prefix ns, which every
		// field element below uses.
		this.soapClient.openElement("sObjects", 
		    "xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' " +
			"xsi:type='ns:" + StringUtil.escapeXml(object) + "' " + 
			"xmlns:ns='urn:sobject.enterprise.soap.sforce.com'");

		// append field data			
		String[] fields = context.getInputSpec().findKeys("new:*");						
		
		for (int i = 0; i < fields.length; i++) {
			
			String field = fields[i];
			
			// An empty value does not send an empty field; it lists the field under fieldsToNull
			// so the server clears it.
			if (StringUtil.isEmpty(context.getString(field))){
				this.soapClient.appendXml("<ns:fieldsToNull>" + StringUtil.toTagName(field.substring(4)) + "</ns:fieldsToNull>");				
			}
			else{
				// For example, new:Name with "Acme" becomes <ns:Name>Acme</ns:Name>; values are
				// XML-escaped.
				this.soapClient.appendXml("<ns:" + StringUtil.toTagName(field.substring(4)) + ">" + 
	    			StringUtil.escapeXml(context.getString(field)) + "</ns:" + StringUtil.toTagName(field.substring(4)) + ">");
			}
		}																																						

		
		// Inline fileData takes precedence over the file input; the file path is read and
		// Base64-encoded only when fileData is empty.
		if (!StringUtil.isEmpty(context.getString("fileData"))){
			this.soapClient.appendXml("<ns:Body>" + StringUtil.escapeXml(context.getString("fileData")) + "</ns:Body>");
		}
		else{
			if(!StringUtil.isEmpty(context.getString("file"))){
				this.soapClient.appendXml("<ns:Body>" + encodeFile(context,context.getString("file")) + "</ns:Body>");
			}
		}		
	}

	/**
	 * Writes one sObjects element per input row, where row j takes the j-th value of each new:*
	 * input that has one.
	 */
	public void writeObjectRows(InputContext context, String object)
			throws RsbException {
	    
	    String[] fields = context.getInputSpec().findKeys(
	    			"new:*");
	    
	    // The row count is the largest value count of any new:* field; for example, Name with 3
	    // values and Phone with 2 gives 3 rows, and the third row has no Phone element.
	    int maxFieldRows = 0;
	    
	    for (int i = 0; i < fields.length; i++) {

	    	if (context.getCount(fields[i]) > maxFieldRows){
	    		maxFieldRows = context.getCount(fields[i]);
	    	}
	    }

    	// Ids are written per row only when more than one is given and their count equals the row
    	// count; a single id or none adds no Id element here, and a mismatch throws a
    	// QueryException.
    	boolean addId = false;

    	// set the ID for each row only when one id is provided per row
    	if (context.getCount("id") > 1 && context.getCount("id") == maxFieldRows){    		    	
    		addId = true;    		    	
    	} else if (context.getCount("id") > 1 && context.getCount("id") != maxFieldRows) {
    		
    		throw MessageCatalog.createError("QueryException", "The number of input rows does not match the number of input id's! Please make sure that there is an id for each updated row.");
   
    	}
    				    
    	// iterate any rows provided
        for (int j = 0; j < maxFieldRows; j++) {        	       	
            
            // begin the object
            this.soapClient.appendXml("<sObjects " +
                "xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' " +
                "xsi:type='ns:" + StringUtil.escapeXml(object) + "' " + 
                "xmlns:ns='urn:sobject.enterprise.soap.sforce.com'>");                        
	    	
	    	// add the row id
	    	if (addId) {					    		
	    		// Row j gets the j-th id, matching the j-th value of each field.
	    		this.soapClient.appendXml("<ns:Id>" + StringUtil.escapeXml(context.getStringAt("id", j)) + "</ns:Id>");						    					    		
	    	}			    	

	    	for (int i = 0; i < fields.length; i++) {		    		
	    		
	    	    if (context.getCount(fields[i]) > j){
	    	    	String field = fields[i];
	    	    	
	    	    	// An empty value is left out unless null:<field> at the same row is exactly
	    	    	// "true", in which case the field goes under fieldsToNull.
	    	    	if (StringUtil.isEmpty(context.getStringAt(field,j))){    	    		
		    			// check whether the field was explicitly marked as null
		    			if (context.getCount("null:" + field.substring(4)) > j) {
		    				
		    				if (!StringUtil.isEmpty(context.getStringAt("null:" + field.substring(4), j))
		    						&&  context.getStringAt("null:" + field.substring(4), j).equals("true")) 	{
		    					
		    					this.soapClient.appendXml("<ns:fieldsToNull>" + StringUtil.toTagName(field.substring(4)) + "</ns:fieldsToNull>");						    				    		    		
		    				}							    			
		    			}
	    	    	}	    	    	
	    	    	else {	    	    	
	    			this.soapClient.appendXml("<ns:" + StringUtil.toTagName(field.substring(4)) + ">" + 
	    					StringUtil.escapeXml(context.getStringAt(field,j)) + "</ns:" + StringUtil.toTagName(field.substring(4)) + ">");					    			
	    	    	}
	    	    	
	    	    }
	    	}
	    	
	    	// Each row's element is closed here, before the next row starts.
	    	this.soapClient.appendXml("</sObjects>");
	        
        }        
        
		// The Body element is appended once, after all rows and outside any sObjects element, with
		// fileData taking precedence over the file input.
		if (!StringUtil.isEmpty(context.getString("fileData"))){
			this.soapClient.appendXml("<ns:Body>" + StringUtil.escapeXml(context.getString("fileData")) + "</ns:Body>");
		}
		else{
			if(!StringUtil.isEmpty(context.getString("file"))){
				this.soapClient.appendXml("<ns:Body>" + encodeFile(context,context.getString("file")) + "</ns:Body>");
			}
		}
        
	}

	/**
	 * Reads the file at the given path, Base64-encodes its bytes and returns the encoding as a
	 * string.
	 */
	public String encodeFile(InputContext context, String path)
			throws RsbException {

		// The file bytes are loaded whole, then passed to the encoder in a single call.
		byte[] data = StringUtil.readFile(context,path);

		String dataString = "";

		TextEncoder encoder = new TextEncoder();

		encoder.flush();

		encoder.setEncoding(TextEncoder.ENCODING_BASE_64);

		encoder.setBytes(data);

		encoder.finish();

		data = encoder.getEncodedBytes();

		try {
			// Base64 output is ASCII, so UTF-8 decoding keeps it unchanged; UTF-8 is a charset
			// Java must support, so the empty fallback in the catch block never applies.
			dataString = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {

		}
		return dataString;
	}

	
	/**
	 * Makes sure a client exists and the connector holds a session ID and server URL, reusing
	 * cached values first, then the inputs, then a login.
	 */
	protected void ensureSession(InputContext context) throws RsbException
	{
		// instantiate
		if (this.soapClient == null) {
			this.soapClient = new SoapQueryClient(context);
		}

		// test for sessionid/serverurl
		if ( (StringUtil.isEmpty(this.sessionId) || (StringUtil.isEmpty(this.serverUrl))) &&
			 (StringUtil.isEmpty(context.getString("sessionid")) || StringUtil.isEmpty(context.getString("serverurl"))) )
		{
			// Neither source has both values, so a login fetches them, using user and password.
			this.login(context);
		}
		else if (StringUtil.isEmpty(this.sessionId) || (StringUtil.isEmpty(this.serverUrl)))
		{	
			// The cache is missing a value but the inputs hold both, so the inputs replace the
			// cached pair.
			this.serverUrl = context.getString("serverurl");
			this.sessionId = context.getString("sessionid");				

        		if (StringUtil.isEmpty(this.sessionId))
        		{
			       throw MessageCatalog.createError("LoginException", "Server URL or Session ID are not defined.");
        		}
        		if (StringUtil.isEmpty(this.serverUrl))
        		{
			       throw MessageCatalog.createError("LoginException", "Server URL or Session ID are not defined.");
        		}
		}
		
		// The reset clears anything queued on the client, such as login parameters, before
		// executeAction builds its request.
		this.soapClient.reset();		
	}		
	

	/**
	 * Fails on a Bulk API error answer first; otherwise flattens the nodes under path into rows,
	 * with path also acting as the level at which rows are stored.
	 */
	protected void traverseNodes(InputContext context, XmlParser2 cursor, String path) throws RsbException
	{
		// Checking first means a server error is raised instead of being read as a data row.
		this.throwBulkError(cursor);
		this.traverseNodesWithPrefix(context, cursor, path, path, "");
	}

	/** A Bulk API error answer (<error>) fails with the server's code and message. */
	protected void throwBulkError(XmlParser2 cursor) throws RsbException
	{
		// Only an answer whose root is error with an exceptionCode child is treated as a failure;
		// the thrown message is "code: message".
		if (cursor.pathExists("/error/exceptionCode"))
		{
			cursor.moveTo("/error/exceptionCode");
			String code = cursor.getValue();
			cursor.moveTo("/error/exceptionMessage");
			throw new RsbException(code, code + ": " + cursor.getValue());
		}
	}
	
	
	/**
	 * Flattens the children of path into context columns: leaf nodes become values named prefix
	 * plus node name, and nested nodes recurse with their name added to the prefix. The level is
	 * compared through the position of the last "/" in the cursor path and in startPath; at the
	 * start level, nextRow stores the row after all children are handled.
	 */
	protected void traverseNodesWithPrefix(InputContext context, XmlParser2 cursor, String path, String startPath, String prefix) throws RsbException
	{
		// variables
		int i = 0;
		// Set when the node sits at or below startPath, which is when child names are added to the
		// prefix; this keeps names from above the record out of its column names.
		boolean sibling = false;
		
		// move to the provided node
		cursor.moveTo(path);						
		
		// prefix child names when at or below the start depth
		if (cursor.getPath().lastIndexOf("/") >= startPath.lastIndexOf("/"))
		{
			sibling = true;
		}
		
		// iterate the current nodes children
		int childCount = cursor.childCount();
		// Children are visited by position through the "/[n]" path form, with n counted from 1 to
		// childCount.
		for (i = 0; i < childCount; i++)
		{			
			// The cursor moves back to path after each child, so the next "/[n]" lookup starts
			// from the parent.
			cursor.moveTo( path + "/[" + (i+1) + "]");

			// anymore children?
			if (cursor.childCount() > 0)
			{
				// For example, inside a record a child Owner holding Name gives the column
				// Owner_Name, while a leaf Id gives the column Id.
				String newPrefix = prefix;

				// use the cursor to store
				if (sibling)
				{
					// append this node name to the prefix
					newPrefix += cursor.getName() + "_";
				}

				// traverse the nodes
				this.traverseNodesWithPrefix(context, cursor, path + "/[" + (i+1) + "]", startPath, newPrefix);
			}
			else
			{
				// build the value
				context.addValue( prefix + cursor.getName(), cursor.getValue());						
			}
						
			// move back up the parent context						
			cursor.moveTo(path);			
		}
		
		// time to store?
		if (cursor.getPath().lastIndexOf("/") == startPath.lastIndexOf("/"))
		{					
			// store the row
			context.nextRow();				
		}
	}			
	
}
