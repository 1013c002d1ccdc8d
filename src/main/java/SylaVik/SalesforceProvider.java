package SylaVik;

/** The Salesforce data provider that SalesforceSettings registers: its _query keys are SOQL pieces. */
class SalesforceProvider extends Provider {
	public QueryBuilderBase createQueryBuilder() {
		return new SoqlQueryBuilder();
	}
}
