/*
 * Creates a bulk data-load job on the server: run validates the object, action and external id
 * inputs, builds a jobInfo XML request and posts it, with the session in a header, to an async job
 * URL derived from the session's SOAP server URL. The reply is parsed and its jobInfo element is
 * handed to the inherited traverseNodes together with the input context. describeInput separately
 * publishes the operation's input and output metadata. ensureSession is called before the URL and
 * header are built, and those read this.serverUrl and this.sessionId. xmlEscape keeps
 * caller-supplied text from breaking the request XML.
 */
package SylaVik;

public class BulkJobCreator extends BaseOperation implements OperationInfo {
	
	public BulkJobCreator() { }

	/**
	 * Returns static metadata as one XML string listing each input with its description, defaults
	 * and value source, then the outputs. The inherited infoFooter is appended just before the
	 * closing info tag.
	 */
	public String describeInput() {
		return "<rsb:info desc='Creates a Job for executing bulk requsts Batches against Salesforce on a specific object type.'>" //$NON-NLS-1$
				+ "<ns prefix='sf' name='http://www.belvomex.com/ns?SfOps/v1/'/>" //$NON-NLS-1$
				+  "<input name='serverurl' desc='Server URL from the login response. Needed if providing sessionid, otherwise provide loginurl, user and password.' />"
				+  "<input name='loginurl'  desc='URL to the Salesforce server used for logging in. Needed if providing user and password to this call.' default='https://www.salesforce.com/services/Soap/c/21.0' source='sf_loginurl' />"
				+  "<input name='sessionid' desc='Session ID from the login response. If this is unknown, enter your user and password in the respective fields to login.' />"
				+  "<input name='user'      desc='Your Salesforce user name. This is required if no serverurl and sessionid have been provided.' source='sf_user' />"
				+  "<input name='password'  desc='Your Salesforce password. This is required if no serverurl and sessionid have been provided.' source='sf_password' />"
				+  "<input name='accesstoken'  desc='Your Salesforce access token. This can optionally be appended to your password instead of being input separately. It can be obtained via your personal information on salesforce.com.' source='sf_accesstoken'/>"
				+  "<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>"
				+  "<input name=showsslstatus       desc='Whether to return the list of SSL status messages.' values='FALSE,TRUE' default='FALSE'/>"
				+  "<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />"
				+  "<input name='proxy_server'      desc='IP Address or host name of the proxy server used for the request.' source='proxy_server' />"
				+  "<input name='proxy_auto'        desc='Whether or not Proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' />"
				+  "<input name='proxy_port'        desc='Port number of the proxy server.' source='proxy_port' />"
				+  "<input name='proxy_user'        desc='User ID used to authenticate with the proxy server.' source='proxy_user' />"
				+  "<input name='proxy_password'    desc='Password used to authenticate with the proxy server.' source='proxy_password' />"
				+  "<input name='proxy_authscheme'  desc='The proxy server&apos;s authentication scheme.'  values='BASIC, DIGEST, PROPRIETARY, NONE, NTLM' def='BASIC' />"
				+  "<input name='proxy_authtoken'   desc='The proxy authentication token.' />"
				+  "<input name='proxy_ssltype'     desc='The proxy server&apos;s SSL type.'  values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/>"
				+  "<input name='firewall_server'   desc='IP Address or host name of the firewall.' source='firewall_host' />"
				+  "<input name='firewall_port'     desc='Port number of the firewall.' source='firewall_port' />"
				+  "<input name='firewall_user'     desc='User ID used to authenticate with the firewall.' source='firewall_user' />"
				+  "<input name='firewall_password' desc='Password used to authenticate with the firewall.' source='firewall_password' />"
				+  "<input name='firewall_type'     desc='The type of the firewall.' values='TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='TUNNEL'/>"
				+  "<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>"
				+  "<input name='logfile'           desc='The connector will log the exchange/transferred data to this file.'/>"
				+  "<input name=internalconfig#     desc='Sets a configuration setting on component.'/>"
				+  "<input name='objectname' desc='The name of the object. For instance, Account, Contact, Lead, etc.' required='true' />"
				+  "<input name='action' desc='The action to be undertaken by the job. Enter either insert, update upsert, or delete.' required='true' />"
				+  "<input name='concurrencymode' desc='The concurrency mode for the job. The valid values are: Parallel: Process batches in parallel mode. This is the default value. Serial: Process batches in serial mode. Processing in parallel can cause database contention. When this is severe, the job may fail. If you&apos;re experiencing this issue, submit the job with serial concurrency mode. This guarantees that batches are processed one at a time. Note that using this option may significantly increase the processing time for a job.'"
				+  " values='Parallel,Serial' default='Parallel' />"
				+  "<input name='externalidcolumn' desc='Specifies the extneral Id column to use if performing an Upsert.' />"
				+ "<output name='done' desc='Boolean that indicates if all of the records have been returned. If false, the querylocator value can be passed to subsequent calls to &apos;salesforceQueryMore&apos;.' />" //$NON-NLS-1$
				+ "<output name='querylocator' desc='Server-side query identifier for calls to &apos;salesforceQueryMore&apos;. Use this value for the first call to &apos;salesforceQueryMore&apos;.' />" //$NON-NLS-1$
				+ "<output name='totalrecords' desc='The total number of records matching the query.' />" //$NON-NLS-1$
				+ "<output name='*' desc='Further output varies dependent upon the query.' />" + infoFooter + "</rsb:info>"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Inputs are checked before any network traffic, so a bad action, or an upsert without an
	 * external id column, fails with a QueryException and no job is created.
	 */
	public void run(InputContext pContext) throws ConnectorException{
		// Inputs are traced only when tracing is enabled, and this happens before anything else,
		// so the logged values are the raw inputs.
		if(StringUtil.isTracing()) {
			StringUtil.traceInputs(pContext, (String[])null);
		}
		// The context is stored on the instance, and the reads that follow go through this field.
		this.context = pContext;
		
		String objectName = context.getInput("objectname");
		// String.valueOf turns a missing action into the text "null", which then fails the check
		// below instead of raising a NullPointerException. Lowercasing lets "Insert" or "UPSERT"
		// pass.
		String action = String.valueOf(context.getInput("action")).toLowerCase();
		String externalIdColumn = context.getInput("externalidcolumn");
		
		// This stays empty when no external id column is given, so the request then carries no
		// externalIdFieldName element at all.
		String externalIdString = "";
		if (!StringUtil.isNullOrEmpty(externalIdColumn)) {
			externalIdString = "<externalIdFieldName>" + xmlEscape(externalIdColumn) + "</externalIdFieldName>";
		}
		
		// Only these four lowercase verbs pass, which is why action can be appended to the XML
		// below without escaping.
		if (!action.equals("insert") && !action.equals("update") && !action.equals("upsert") && !action.equals("delete")) {
			throw ErrorBuilder.createError("QueryException", "Invalid action. Action must be either insert, update, upsert, or delete.", new Object[0]);
		}
		
		// Upsert is rejected up front when no column is supplied. For the other actions, a
		// supplied column is still sent in the request.
		if (action.equals("upsert") && StringUtil.isNullOrEmpty(externalIdColumn)) {
			throw ErrorBuilder.createError("QueryException", "You must set an ExternalIdColumn to perform an Upsert action.", new Object[0]);
		}
		
		String concurrencyMode = context.getInput("concurrencymode");

		// create a job
		ensureSession(pContext);
		
		StringBuilder requestXml = new StringBuilder();
		
		// Caller-supplied values go through xmlEscape. The externalIdFieldName element appears
		// between object and concurrencyMode only when it was built above.
		requestXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
			.append("<jobInfo xmlns=\"http://www.force.com/2009/06/asyncapi/dataload\">")
			.append("<operation>").append(action).append("</operation>")
			.append("<object>").append(xmlEscape(objectName)).append("</object>")
			.append(externalIdString)
			.append("<concurrencyMode>").append(xmlEscape(concurrencyMode)).append("</concurrencyMode>")
			.append("<contentType>XML</contentType>")
			.append("</jobInfo>");

		// The requester is built from the context's settings, and the try/finally below closes it
		// whether the post and parse succeed or throw.
		HttpRequester requester = new HttpRequester(pContext.getSettings());
		try {
			requester.setPostData(requestXml.toString());
			requester.setHttpVersion("1.0"); //$NON-NLS-1$
			requester.setContentType("application/xml; charset=UTF-8");
			// The session id travels in this header, not in the request body.
			requester.setHeader("X-SFDC-Session", this.sessionId);

			String constructedUrl = this.serverUrl.substring(0, this.serverUrl.indexOf("/Soap/"));
			constructedUrl += ("/async/" + this.serverUrl.substring(this.serverUrl.indexOf("/c/") + 3, this.serverUrl.lastIndexOf("/")) + "/job/");
			String response = requester.post(constructedUrl);
            // The reply is loaded into an XmlCursor, and its /jobInfo element is passed to the
            // inherited traverseNodes along with the context.
            XmlCursor xc = new XmlCursor();
            xc.load(response);
            traverseNodes(pContext, xc, "/jobInfo");
            
		}
		finally {
			// This runs even when the post or the parse throws, so the requester is closed on
			// every path.
			requester.close();
		}
	}

	/**
	 * Replaces the five XML-special characters with entity references and passes all other
	 * characters through, so "R&D <x>" becomes "R&amp;D &lt;x&gt;". A null input returns null.
	 */
	private static String xmlEscape(String value) {
		if (value == null) {
			return null;
		}
		// Capacity starts at the input length, and the builder grows whenever an escape adds
		// characters.
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
