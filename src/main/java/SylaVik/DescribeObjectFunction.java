/*
 * Fetches Salesforce describeSObject metadata for the object named by the objectname input and
 * emits an output row for each element under result/fields. run validates the input, logs in or
 * reuses a supplied session, sends the SOAP call, then parses the response twice. The first pass
 * reads the childRelationships entries, flattening them into comma-joined lists and keeping them
 * as rows. The second pass hands each fields element to this object as the parser's listener.
 * execute copies the relationship data gathered in the first pass onto the context it is given and
 * pushes it, which is why the relationship pass runs before the field pass.
 */
package SylaVik;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class DescribeObjectFunction extends BaseOperation implements
		ActionHandler, Operation {
	/**
	 * Child object names of all relationships, comma-joined in response order. Each relationship
	 * adds one slot even when its value is missing, so the three lists line up by position.
	 */
	private StringBuilder childTables = new StringBuilder();

	/**
	 * Related field names, comma-joined and aligned by position with childTables.
	 */
	private StringBuilder childFields = new StringBuilder();

	/**
	 * Relationship names, comma-joined and aligned by position with the other two lists.
	 */
	private StringBuilder relationshipNames = new StringBuilder();

	/** The childRelationships rows, output as the multi-valued childrelationships_* of every row. */
	private ArrayList relationships = new ArrayList();


	public DescribeObjectFunction() {
	}

	/**
	 * Returns the XML info block that declares the connection, proxy, firewall, objectname and
	 * fieldname inputs and a wildcard output, closed after the inherited outputsXml fragment.
	 */
	public String getDescription() {
		return "<rsb:info desc='Gets metadata information on a particular object or field as part of a specified object.'>"
				+ "<ns prefix='sf' name='http://www.belvomex.com/ns?SfOps/v1/'/>"
				+ "<input name='serverurl' desc='Server URL from the login response. Needed if providing sessionid, otherwise provide loginurl, user and password.' />"
				+ "<input name='loginurl'  desc='URL to the Salesforce server used for logging in. Needed if providing user and password to this call.' default='https://www.salesforce.com/services/Soap/c/21.0' source='sf_loginurl' />"
				+ "<input name='sessionid' desc='Session ID from the login response. If this is unknown, enter your user and password in the respective fields to login.' />"
				+ "<input name='user'      desc='Your Salesforce user name. This is required if no serverurl and sessionid have been provided.' source='sf_user' />"
				+ "<input name='password'  desc='Your Salesforce password. This is required if no serverurl and sessionid have been provided.' source='sf_password' />"
				+ "<input name='accesstoken'  desc='Your Salesforce access token. This can optionally be appended to your password instead of being input separately. It can be obtained via your personal information on salesforce.com.' source='sf_accesstoken'/>"
				+ "<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>"
				+ "<input name=showsslstatus       desc='Whether to return the list of SSL status messages.' values='FALSE,TRUE' default='FALSE'/>"
				+ "<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />"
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
				+ "<input name='logfile'           desc='The connector will log the exchange/transferred data to this file.'/>"
				+ "<input name=internalconfig#     desc='Sets a configuration setting on component.'/>"
				+ "<input name='objectname'    desc='Object name that you want to get the metadata information for.' required='true' />"
				+ "<input name='fieldname'     desc='A comma separated list of potential field names to return data for. Leave this empty to return all fields associated with the specified object.' />"
				+ "<output name='*'            desc='Output varies depending on &apos;fieldname&apos; being specified and information returned from Salesforce.com.' />"
				+ outputsXml
				+ "</rsb:info>";
	}

	/**
	 * Throws DescribeObjectException when objectname is empty or when the first parsed row carries
	 * a SOAP fault code.
	 */
	public void run(InputContext context) throws RsbException {
		if (StringUtil.isLoggingEnabled()) {
			StringUtil.logInputs(context, (String[]) null);
		}

		this.input = context;
		soapClient = new SoapClient(context);

		if (StringUtil.isNullOrEmpty(context.getValue("objectname"))) {
			throw ErrorBuilder.createError("DescribeObjectException",
					"The input attribute 'objectname' must be specified.", new Object[] {});
		}

		// log in the first time
		if (context.getValue("sessionid") == null
				|| context.getValue("sessionid").equals("")
				|| context.getValue("serverurl") == null
				|| context.getValue("serverurl").equals("")) {

			// Both sessionid and serverurl must be non-empty to skip login; if either is missing
			// or empty, login(context) runs instead.
			login(context);
		} else { // then use the session ID
			// With both supplied, they are used directly and no login request is made.
			this.serverUrl = context.getValue("serverurl");
			this.sessionId = context.getValue("sessionid");
		}

		// Clears any earlier request setup on the client before the describeSObject request is
		// configured.
		soapClient.reset();

		soapClient.setNamespace("urn:enterprise.soap.sforce.com");
		soapClient.setUrl(serverUrl);
		soapClient.setMethodName("describeSObject");
		// The objectname input is sent unchanged as the sObjectType parameter.
		soapClient.addParameter("sObjectType", context.getValue("objectname"));

		// The session ID is sent in a SOAP SessionHeader in the enterprise namespace, which is how
		// this call is tied to the session.
		soapClient.setHeaderXml("<SessionHeader xmlns=\"urn:enterprise.soap.sforce.com\"><sessionId>"
				+ sessionId + "</sessionId></SessionHeader>");

		soapClient.setEndpoint("/soapenv:Envelope/soapenv:Body/describeSObjectResponse/result/fields");

		soapClient.send();
		String response = soapClient.getResponse();

		// SSL status and response info are read after this describe call, so they describe it
		// rather than any login request.
		this.sslStatus = soapClient.getSslStatus();
		this.responseInfo = soapClient.getResponseInfo();

		// First pass: maps the fault fields and the childRelationships fields to short row value
		// names.
		XmlResponseParser mappingParser = new XmlResponseParser(context);

		Hashtable mappings = new Hashtable();
		// A SOAP fault lands in the errorcode and exceptionMessage values, which are checked on
		// the first row below.
		mappings.put("/soapenv:Envelope/soapenv:Body/soapenv:Fault/faultcode", "errorcode");
		mappings.put("/soapenv:Envelope/soapenv:Body/soapenv:Fault/faultstring", "exceptionMessage");
		mappings
				.put("/soapenv:Envelope/soapenv:Body/describeSObjectResponse/result/childRelationships/childSObject",
						"childSObject");
		mappings
				.put("/soapenv:Envelope/soapenv:Body/describeSObjectResponse/result/childRelationships/field",
						"field");
		mappings
				.put("/soapenv:Envelope/soapenv:Body/describeSObjectResponse/result/childRelationships/relationshipName",
						"relationshipName");
		mappings.put("/soapenv:Envelope/soapenv:Body/describeSObjectResponse/result/childRelationships/cascadeDelete", "cascadeDelete");
		mappings.put("/soapenv:Envelope/soapenv:Body/describeSObjectResponse/result/childRelationships/deprecatedAndHidden", "deprecatedAndHidden");

		// Listing childRelationships as repeating gives one row per relationship, which the loop
		// below and execute both rely on.
		ArrayList repeatsIn = new ArrayList();
		repeatsIn
				.add("/soapenv:Envelope/soapenv:Body/describeSObjectResponse/result/childRelationships");
		mappingParser.init(mappings, repeatsIn, false);

		mappingParser.feedParser(response);

		ArrayList resultRows = mappingParser.getItems();
		// Kept for execute, which writes five values from each of these rows into the
		// childrelationships_* outputs.
		this.relationships = resultRows;

		// With no rows, the three joined lists stay empty.
		if (resultRows.size() > 0) {
			ResultRow row = (ResultRow) resultRows.get(0);
			// Only the first row is checked for a fault, and its exceptionMessage becomes the
			// exception text.
			if (row.getValue("errorcode") != null) {
				throw new RsbException("DescribeObjectException", row
						.getValue("exceptionMessage"));
			} else {
				boolean first = true;
				String childSObject = null;
				String field = null;
				String relationshipName = null;
				Iterator iter = resultRows.iterator();
				while (iter.hasNext()) {
					row = (ResultRow) iter.next();
					childSObject = row.getValue("childSObject");
					field = row.getValue("field");
					relationshipName = row.getValue("relationshipName");

					// A separator is added before every row except the first, even when the row's
					// values are missing, so positions stay aligned. For example, rows (Contact,
					// AccountId, Contacts) and (Task, WhatId, no name) give childtables
					// "Contact,Task", childtableRelatedFields "AccountId,WhatId" and
					// relationshipnames "Contacts,".
					if (!first) {
						this.childTables.append(",");
						this.childFields.append(",");
						this.relationshipNames.append(",");
					} else {
						first = false;
					}

					// A missing value leaves an empty slot between commas rather than the text
					// null.
					if (childSObject != null) {
						this.childTables.append(childSObject);
					}
					if (field != null) {
						this.childFields.append(field);
					}
					if (relationshipName != null) {
						this.relationshipNames.append(relationshipName);
					}
				}
			}
		}

		// Second pass over the same response string: each element under result/fields is parsed
		// with no extra mappings and reported to this object as listener.
		XmlResponseParser itemParser = new XmlResponseParser(context);
		itemParser.setListener(this);
		itemParser.setIndexRepeats(false);
		itemParser.parseFromPath(
				response,
				(Hashtable) null,
				"/soapenv:Envelope/soapenv:Body/describeSObjectResponse/result/fields",
				true);
	}

	/**
	 * Writes the three joined lists and the per-relationship values collected by run onto the
	 * given context, then pushes it as an output row. If run's relationship pass has not happened,
	 * the lists are empty.
	 */
	@Override
	public void execute(InputContext context) throws RsbException {
		context.setValue("relationshipnames", this.relationshipNames.toString());
		context.setValue("childtableRelatedFields", this.childFields.toString());
		context.setValue("childtables", this.childTables.toString());
		// Each relationship row adds one entry to each of five multi-valued outputs, named
		// childrelationships_ plus the lowercased key, for example
		// childrelationships_cascadedelete.
		for (Object o : this.relationships) {
			ResultRow r = (ResultRow) o;
			// A row without a childSObject is skipped entirely. For the other rows, a missing
			// attribute is written as an empty string, so all five lists keep the same length and
			// order.
			for (String n : new String[] { "childSObject", "field", "relationshipName", "cascadeDelete", "deprecatedAndHidden" })
				if (r.getValue("childSObject") != null) context.addValue("childrelationships_" + n.toLowerCase(), StringUtil.valueOrDefault(r.getValue(n), ""));
		}
		// The row is pushed once per call, after all of its values are set.
		context.push();
	}

}
