/*
 * Logs in to Salesforce by posting a login form, keeps the session cookies that the login response
 * sets, then fetches a report as CSV with those cookies and emits its rows as output records. The
 * class is its own HTTP listener: during the login post, onCookie fills the shared cookies table
 * and onContent cancels the response body. For that reason execute resets the table before posting
 * and checks it afterwards. The report body is decoded by charset and cut at the first blank line.
 * It is then parsed, and each row from csv.getFirstDataRow() onward becomes one record keyed by
 * its first column.
 */
package SylaVik;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *	Operation that logs in to Salesforce, downloads a report as CSV and outputs its rows.
 *
 **********************************************************************************************************************/
public class ReportConnector implements Operation, HttpListener
{

public static String	LOGIN_URL = "https://login.salesforce.com/";
public static String	DEFAULT_REPORT_URL	= "https://na2.salesforce.com/";

// Session cookies collected during login.
public Hashtable cookies;

public String describe()
{
	return
		"<rsb:info desc='Get the custom report.'>" +
	     "<ns prefix='sf' name='http://www.provider.example/ns?SfOps/v1/'/>" +

	     "<input name='user'      desc='Your Salesforce user name. " +
			"This is required if no serverurl and sessionid have been provided.' source='sf_user' />" +

		 "<input name='password'  desc='Your Salesforce password. " +
			"This is required if no serverurl and sessionid have been provided.' source='sf_password' />" +

		 "<input name='reportId'  desc='The ID of the report.' required='true'/>" +

		 "<input name='reportUrl' desc='The base report url of the report, like: https://na2.salesforce.com/' />" +

		 "<output name=*          desc='Output the records in report.' />" +

	"</rsb:info>";
}

public void execute(InputContext input) throws RsbException
{
	String user = input.getInput("user");
	String password = input.getInput("password");
	String reportId = input.getInput("reportId");
	String reportURL = input.getInput("reportUrl");

	// This value goes into the login form's qs field when no reportUrl is given; otherwise it is
	// replaced by the caller's URL.
	String encodedReportURL = "https%253A%252F%252Fna2.salesforce.com%252F";

	if(StringUtil.isNullOrEmpty(user))
		throw new DecodeException("Unable to get customer report, please fill the user.");

	if(StringUtil.isNullOrEmpty(password))
		throw new DecodeException("Unable to get customer report, please fill the password.");

	if(StringUtil.isNullOrEmpty(reportId))
		throw new DecodeException("Unable to get customer report, please fill the report ID.");

	if(!StringUtil.isNullOrEmpty(reportURL))
	{
		// A trailing slash is added so the report ID can be appended directly: "base" becomes
		// "base/", and the fetch URL is "base/" + id + "?csv=1".
		if(!reportURL.endsWith("/"))
				reportURL = reportURL + "/";

      // The encoding is applied twice, so the URL is double-encoded inside the qs form field.
      encodedReportURL = StringUtil.encodeUrl(reportURL, true);
      encodedReportURL = StringUtil.encodeUrl(encodedReportURL, true);
	}
	else
		reportURL = DEFAULT_REPORT_URL;

	// The table is reset before each login so that onCookie records only cookies from this run.
	cookies = new Hashtable();

	JsonRecord settings = input.createSettings();
	settings.merge(input.getSettings());
	// Only the login requester gets this setting; the report fetch below uses the input settings
	// unchanged.
	settings.set("UsePlatformHTTP", "false");
	HttpRequester loginHttp = new HttpRequester(settings);

	try
	{
		loginHttp.setListener(this);
		loginHttp.setPostData(
			"un=" + StringUtil.escapeForm(user) + "&" +
			"hasRememberUn=true&" +
			"startURL=%2F" + reportId + "%3Fcsv%3D1&" +
			"useSecure=true&" +
			"lt=standard&" +
			"qs=r%3D" + encodedReportURL + reportId + "%253Fcsv%253D1&" +
			"display=page&" +
			"username=" + StringUtil.escapeForm(user) + "&" +
			"pw=" + StringUtil.escapeForm(password));
		loginHttp.post(LOGIN_URL);
	}
	finally
	{
		loginHttp.close();
	}

	// onCookie stores only the nine distinct names accepted by isSessionCookie. Fewer than nine
	// entries therefore means at least one of them was not set, and this is reported as a failed
	// login.
	if(cookies.size() < 9)
		throw MessageCatalog.createError("QueryException", "Get authentication cookies failed, please check your username and password.", new Object[0]);

	HttpRequester http = new HttpRequester(input.getSettings());

	try
	{
		// Every collected cookie is sent with the report request.
		Enumeration e = cookies.keys();

		while(e.hasMoreElements())
		{
			String key = (String) e.nextElement();
			http.addCookie(key, (String) cookies.get(key));
		}

		http.fetch(reportURL + reportId + "?csv=1");

		byte[] body = http.getResponseBody();
		String charset = HttpRequester.getCharset(http.getContentType());
		String bodyStr = null;
		// An ms932 response is decoded as Shift-JIS; any other charset goes through
		// StringUtil.toText.
		if(charset.equalsIgnoreCase("ms932"))
				  bodyStr = StringUtil.decode(body, "Shift-JIS");
	    else
	    	bodyStr = StringUtil.toText(body);

		bodyStr = bodyStr.replace("\n", CsvParser.LINE_SEPARATOR);
		// Discard everything after the first blank line.
      	int idx = bodyStr.indexOf(CsvParser.LINE_SEPARATOR + CsvParser.LINE_SEPARATOR);

      	if(idx != -1)
			bodyStr = bodyStr.substring(0, idx);

      	CsvParser csv = new CsvParser(bodyStr, ",", true);

      	csv.setColumnList(new Vector());
      	Vector rows = csv.getRows(0, -1);
      	Vector headers = csv.getHeaders();

      	// Nothing is output when there are no headers or no rows past the first data row.
      	if(rows == null || headers == null ||
      		rows.size() <= csv.getFirstDataRow() || headers.size() <= 0)
      		return;

      	for(int i = csv.getFirstDataRow(); i < rows.size(); i++)
      	{
			String rowId = "";

			for(int j = 0; j < headers.size(); j++)
			{
				Object value = ((Vector) rows.get(i)).get(j);

				// The first column's value, or "" when null, becomes the record ID passed to
				// endRecord.
				if(j == 0)
					rowId = value == null ? "" : (String) value;

				String colName = ColumnNames.normalize((String) headers.get(j));

				// Shift-JIS reports get generic column names.
             	if(charset.equalsIgnoreCase("ms932"))
					colName = "column" + j;

				input.addOutput(colName, value == null ? "" : (String) value);
			}

			input.endRecord(rowId, null);
		}
	}
	finally
	{
		http.close();
	}
}

/**
 * Accepts exactly nine cookie names; the count check in execute depends on this list.
 */
private boolean isSessionCookie(String key)
{
	if(key.equals("rememberUn") ||
	   key.equals("com.salesforce.LocaleInfo") ||
	   key.equals("oinfo") ||
	   key.equals("sfdc_lv2") ||
	   key.equals("disco") ||
	   key.equals("sid") ||
	   key.equals("sid_Client") ||
	   key.equals("clientSrc") ||
	   key.equals("inst"))
		return true;
	else
		return false;
}

// HttpListener callbacks
public void onInfo(int code, String message) {}
public void onEvent(String eventId, int code, String message) {}
public void onWarning(int code, String message) {}
public void onProgress(int percent) {}
public void onError(int code, String message) {}
public void onProperty(String name, String value) {}
public void onText(String text) {}
public void onFlag(String name, boolean[] value) {}
public void onCount(int count) {}
public void onRecord(String id, int count, String message) {}
public void onCookie(String name, String value, String domain, String path, String expiration,  boolean secure)
{
	// Only listed names are kept, and the first value seen for a name wins over later ones.
	if(isSessionCookie(name))
	{
		if(!cookies.containsKey(name))
			cookies.put(name, value);
	}
}

public void onContent(byte[] content, String contentType, String contentDisposition, String etag, boolean[] cancel)
{
	// Cancels the login response body, because only the cookies reported through onCookie are
	// used.
	cancel[0] = true;
}

public void onBlock(int total, long totalBlock, int blockNum, byte[] block) {}

}
