/*
 * Builds a SELECT query for a table from the language service's query and connection rows, then
 * runs it through the connector. buildQuery resolves the column list, either from explicit fields
 * or by running a ColumnsOperation for the table, and writes join flags to the inherited
 * requestRow. It then appends filter, grouping, sort, limit and offset clauses unless a SOQL
 * setting replaces them. Finally it executes the query, or its continuation operation when a
 * next-rows locator is present.
 */
package SylaVik;

import java.util.Hashtable;

public class SoqlSelectQuery extends OperationBase implements OperationInfo
{
	private ConnectorContext context;
	/**
	 * Set true only when the pseudocolumns connection setting is exactly "*=*".
	 */
	private boolean includePseudoColumns = false;
	private boolean isJoin = false;
	private boolean hasGroupBy = false;
	private boolean isInnerJoin = false;
	private String soqlOverride = "";
	private String prefix = "";

	
	private Hashtable stringProps = new Hashtable();
	private Hashtable dataProps = new Hashtable();
	private ResultRow queryParams = null;
	private String cachedSql = null;


	public String getDescription()
	{
		return "";
	}

	public void buildQuery(ConnectorContext context) throws RsbException
	{
		this.context = context;

		LanguageService langSvc = (LanguageService)context.getService("language.service");

		queryParams = langSvc.getRow("_query");

		ResultRow settings = langSvc.getRow("_connection");
		attachContext(context);
		String columns = queryParams.getValue("SelectColumns");
		String table = queryParams.getValue("table");	
		String pseudoColumn = settings.getValue("pseudocolumns");
		String soqlSetting = context.getSetting("SOQL");

		if (soqlSetting != null && !soqlSetting.equals("")){
			soqlOverride = soqlSetting;
		}
		if (pseudoColumn != null && pseudoColumn.equals("*=*")){
			includePseudoColumns  = true;
		}
		String sfColumns = "";
		isJoin = BooleanParser.parse(queryParams.getValue("isJoin"));
		hasGroupBy = (!StringUtil.isEmpty(queryParams.getValue("GroupBy")));
		if(isJoin){
			isInnerJoin = StringUtil.toBoolean(queryParams.getValue("P2CInnerJoin"), false);
		}
		// SelectColumns must be non-null here; "*" is rejected for joins and otherwise expanded
		// from table metadata.
		if (columns.equals("*"))
		{
			if(isJoin)
			{
				throw new RsbException("salesforceadops.select:invalid_join","Invalid join query: You must explicitly specify the columns for a join query.");
			}
			else
			{
				// interrogate table meta data for full column list
				ResultRow tableDefRequest = context.newRow();
			    // The metadata request copies the connection settings, then adds the table and
			    // connection object.
			    StringUtil.copyAttributes(settings, tableDefRequest, false);
				tableDefRequest.setValue("query:table", table);
				tableDefRequest.setValue("connectionobject", settings.getValue("connectionobject"));

				ResultRow[] tableDefResults = ((ConnectorExecutor) context).execute(new ColumnsOperation(), tableDefRequest);

				// pseudo columns are left out when pseudocolumns is *=*
				boolean wildcardExpansion = "*=*".equals(settings.getValue("pseudocolumns"));

				for (ResultRow tableDefResult : tableDefResults)
				{
					String columnName = tableDefResult.getValue("columnName");

					// Columns are joined with ", ": for Id, Name and a pseudo column X under
					// "*=*", the list is "Id, Name"; without that setting, X is kept too.
					if (!wildcardExpansion || !(BooleanParser.parse(tableDefResult.getValue("IsPseudoColumn"))))
					{
						if(sfColumns.length() > 0)
							sfColumns += ", ";
						sfColumns += columnName;
					}
				}
			}
		}
		else
		{
			sfColumns = queryParams.getValue("SFFields");
		}
		if(isJoin){
			// if query is a join then we add the IsJoin flag and the JoinTables
			requestRow.setValue("IsJoin", "true");
			requestRow.setValue("IsP2cInnerJoin", "" + isInnerJoin);
			requestRow.setValue("JoinTables", queryParams.getValue("SFJoinTables"));
		}
		else{
			requestRow.setValue("IsJoin", "false");
		}
		// Example: table Account, fields "Id, Name", criteria "Name = 'A'" and Limit 10 give
		// SELECT Id, Name FROM Account WHERE Name = 'A' LIMIT 10. A SOQL setting of "WHERE X"
		// instead gives SELECT Id, Name FROM Account WHERE X and skips every clause below.
		String sfQuery = "SELECT " +sfColumns + " FROM " + table;
		if(soqlSetting != null && !soqlSetting.equals("")){
			sfQuery += " " + soqlSetting;
		}else{
			// must check explicitly for nulls as query parameters and some columns can return null
			String where = queryParams.getValue("SFCriteria");
			String sort = queryParams.getValue("SFOrderBy");
			String groupBy = queryParams.getValue("GroupBy");
			String limit = queryParams.getValue("Limit");
			String offset = queryParams.getValue("Offset");
			// Clauses are added in the fixed order WHERE, GROUP BY, ORDER BY, LIMIT, OFFSET, each
			// only when its value is non-empty.
			if (where != null && ! where.equals(""))
				sfQuery += " WHERE " + where;
			if (groupBy != null && ! groupBy.equals(""))
				sfQuery += " GROUP BY " + groupBy;
			if (sort != null && ! sort.equals(""))
				sfQuery += " ORDER BY " + sort;
			if (limit != null && ! limit.equals(""))
				sfQuery += " LIMIT " + limit;
			if (offset != null && ! offset.equals(""))
				sfQuery += " OFFSET " + offset;
		}
		requestRow.setValue("batchsize","2000");
		requestRow.setValue("query", sfQuery);
		String operationName = "salesforceQuery";
		// A rows@next setting makes this a continuation request: its value is sent as the query
		// locator, and the more-results operation runs instead.
		if(context.getSetting("rows@next")!= null){
		// Send query locator
		requestRow.setValue("querylocator",context.getSetting("rows@next"));
		operationName = "salesforceQueryMore";
		}
		((ConnectorExecutor)context).executeOperation(OperationBase.forName(operationName), requestRow);

	}
}
