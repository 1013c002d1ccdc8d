/*
 * Describes and runs a lookup of deleted records for one object type over a date range. getInfo
 * returns a fixed XML description of the inputs it accepts and the two outputs, id and
 * deletedDate. The inputs are connection, proxy, firewall, SSL and logging settings plus
 * objectname, startdate and enddate. run checks the three required inputs on the context, stores
 * the context on the instance, and then hands the work to the inherited executeAction with the
 * action name getDeleted and the object name. If a required input is missing, run throws a
 * QueryException error before executeAction is ever called.
 */
package SylaVik;

/**
 * getDeleted() operation of Salesforce WebService to return IDs and deletion date of 
   deleted object type within the specified startDate and endDate
 *
 */
public class GetDeletedOperation extends BaseOperation implements OperationInfo
{
	/**
	 * Builds the description by concatenation on every call. Attribute values are single-quoted,
	 * so apostrophes inside descriptions are written as &apos; to keep the markup well formed.
	 */
	public String getInfo()
	{
		// Only objectname, startdate and enddate are marked required='true', and those three are
		// the ones run checks itself. The other inputs carry a default or a source name and are
		// not validated in this class.
		return 
	    "<rsb:info desc='Get the deleted records within the given timespan for the specified object.'>" + 
	    "<ns prefix='sf' name='http://www.belvomex.com/ns?SfOps/v1/'/>" +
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
		
		"<input name='objectname' desc='Name of the object to be operated (i.e. Account, Campaign, Event, etc.).' required='true'/>" +
		"<input name='startdate' desc='Startdate of the timespan to retrieve the data, please convert datetime to UTC (format: yyyy-MM-ddTHH:mm:ssZ).' required='true'/>" +
		"<input name='enddate'   desc='Eeddate of the timespan to retrieve the data, please convert datetime to UTC (format: yyyy-MM-ddTHH:mm:ssZ).' required='true'/>" +
		"<output name='deletedDate'  desc='deletedDate.'/>"+
		"<output name='id'   desc='id.'/>" +
		"</rsb:info>";
	}

	public void run(ConnectorContext context) throws ConnectorException
	{
		// Logging happens before validation, so the inputs are logged even when a required one
		// turns out to be missing.
		if (StringUtil.isDebugEnabled())
		{
			// The cast to String[] picks that overload of logInputs for the null argument.
			StringUtil.logInputs(context, (String[]) null);
		}
		// A missing objectname and one that isNullOrEmpty reports as empty are rejected alike.
		if (StringUtil.isNullOrEmpty(context.getInput("objectname")))
		{
			throw ErrorBuilder.createError("QueryException", "The 'objectname' input attribute must be specified.");
		}
		// Either date missing fails with one shared message. The date format and the order of the
		// two dates are not checked here; both values stay in the context as given.
		if (StringUtil.isNullOrEmpty(context.getInput("startdate")) || StringUtil.isNullOrEmpty(context.getInput("enddate")))
		{
			throw ErrorBuilder.createError("QueryException", "The 'startdate' or 'enddate' input attribute must be specified.");
		}
		// The context field is inherited from BaseOperation. It is set before executeAction, which
		// also receives the same context as an argument.
		this.context = context;
		// The object name is read from the context again rather than kept from the check above.
		// The string getDeleted names the action that the inherited executeAction performs for
		// that object.
		executeAction(context, "getDeleted", context.getInput("objectname"));
	}
}
