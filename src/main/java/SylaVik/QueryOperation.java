package SylaVik;

/**
 * The SOAP query and queryMore calls (operations salesforceQuery and salesforceQueryMore): one page of
 * the records of a SOQL query, each with the query locator of the next page as rows@next.
 */
public class QueryOperation extends SalesforceConnector implements OperationInfo
{
	public String getInfo()
	{
		return
		"<rsb:info desc='Runs a SOQL query, or reads the next page of one by its query locator, and returns its records.'>" +
		"<input name='query'        desc='The SOQL query.'/>" +
		"<input name='querylocator' desc='The query locator of the page to read (queryMore).'/>" +
		"<input name='batchsize'    desc='The most records of one page.'/>" +
		"<input name='IsJoin'       desc='Whether the records of related objects become rows of their own, their fields named Type_Field.'/>" +
		"<input name='JoinTables'   desc='The tables and relationship names of the join.'/>" +
		"<input name='IsP2cInnerJoin' desc='Whether parent records without child records are left out (inner parent-to-child join).'/>" +
		"<output name='*'           desc='The fields of each record.'/>" +
		"<output name='rows@next'   desc='The query locator of the next page, if there is one.'/>" +
		"</rsb:info>";
	}

	public void run(InputContext context) throws RsbException
	{
		// This comes first because the header and URL below use sessionId and serverUrl.
		this.ensureSession(context);
		String locator = context.getString("querylocator");
		// An empty locator means a new query. Any locator switches to queryMore, and query is then
		// not sent.
		boolean more = !StringUtil.isEmpty(locator);
		String method = more ? "queryMore" : "query";

		this.soapClient.setNamespace("urn:enterprise.soap.sforce.com");
		this.soapClient.setMethodName(method);
		this.soapClient.setUrl(this.serverUrl);
		this.soapClient.addParameter(more ? "queryLocator" : "queryString", more ? locator : context.getString("query"));

		String header = "";
		// The QueryOptions header, when present, goes ahead of the session header. Both values are
		// XML-escaped because they are pasted into the envelope as text.
		if (!StringUtil.isEmpty(context.getString("batchsize"))) {
			header = "<QueryOptions><batchSize>" + StringUtil.escapeXml(context.getString("batchsize")) + "</batchSize></QueryOptions>";
		}
		this.soapClient.setHeaderXml(header + "<SessionHeader xmlns=\"urn:enterprise.soap.sforce.com\"><sessionId>" + StringUtil.escapeXml(this.sessionId) + "</sessionId></SessionHeader>");

		// a join's related records are rows of their own (SoapQueryClient's typed columns)
		this.soapClient.setEndpoint("/Envelope/Body/" + method + "Response/result/records");
		this.soapClient.setParsing(StringUtil.toBoolean(context.getString("IsJoin"), false));
		this.soapClient.setListTags(StringUtil.valueOrDefault(context.getString("JoinTables"), ""));
		// an inner parent-to-child join leaves out the parents without children
		this.soapClient.setCollectRows(StringUtil.toBoolean(context.getString("IsP2cInnerJoin"), false));
		// The order is fixed: send, then read the records out with saveRecords, and only then
		// reset the client.
		this.soapClient.setStreaming(true);
		this.soapClient.send();
		this.soapClient.saveRecords();
		this.soapClient.reset();
	}
}
