package SylaVik;

/** One table=column entry of a column filter setting (see SalesforceSchemaUtils.parseSpecs). */
public class FilterSpec {
	public String table;
	public String column;
	public FilterOp op;
}
