package SylaVik;

/** The Salesforce data provider that SalesforceSettings registers. */
class SalesforceProvider extends Provider {
}
