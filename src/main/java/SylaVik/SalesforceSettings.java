/*
 * Holds constants for a data provider. Its static initializer fills shared registries: connection
 * properties in PROPERTIES, operation classes in CLASS_REGISTRY and function signatures in
 * FunctionRegistry. It also registers a provider instance with ProviderRegistry. All of this runs
 * once, when the class is first initialized, so the first access to any non-constant field
 * performs every registration.
 */
package SylaVik;

import java.util.Hashtable;

/**
 * Static settings of the Salesforce provider; the static initializer registers its properties, operations and functions.
 */
public class SalesforceSettings {

	/**
	 * Being a final boolean constant, its value is inlined at compile time into any class that
	 * reads it, so changing it means recompiling those classes.
	 */
	public final static boolean DEBUG_MODE = false;

    /**
     * The date-time format.
     */
    public final static String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Names of the aggregate functions.
     */
    public final static String[] AGGREGATE_FUNCTIONS = new String[] { "SUM", "COUNT", "AVG", "MIN", "MAX", "COUNT_DISTINCT" };

	/**
	 * It is final and null, so it stays null; code that reads it must test for null first.
	 */
	public final static String[] NO_FILTERS = null;

    /**
     * Operation classes, keyed by upper-cased operation name.
     */
    public final static Hashtable<String, Class> CLASS_REGISTRY = new Hashtable<String, Class>();

    /**
     * The same holds here; only CLASS_REGISTRY is filled below.
     */
    public final static Hashtable<String, Class> EXTRA_REGISTRY = null;

	/**
	 * The static initializer fills it with "Name=value" strings before the provider is registered.
	 */
	public final static PropertyList PROPERTIES = new PropertyList();

	public final static boolean FULL_TEXT_SUPPORTED = true;

	static {
		// Each entry is plain "Name=value" text. List values, such as PseudoColumns, are
		// comma-separated inside the value.
		SalesforceSettings.PROPERTIES.add("IsJoinSupport=true");
		SalesforceSettings.PROPERTIES.add("IsBulkModeSupport=true");
		SalesforceSettings.PROPERTIES.add("UndocumentedProperties=AccessToken");
		SalesforceSettings.PROPERTIES.add("PseudoColumns=SOQL,ExternalIdColumn,Type");
		SalesforceSettings.PROPERTIES.add("UseOAuth=*");
		SalesforceSettings.PROPERTIES.add("XAuthProperties=User,Password");
		SalesforceSettings.PROPERTIES.add("UseOAuthForSchemaQuery=true");
		SalesforceSettings.PROPERTIES.add("ReplicationTimeCheckColumn=SystemModstamp");
		SalesforceSettings.PROPERTIES.add("ReplicationSupportDeleted=true");
		SalesforceSettings.PROPERTIES.add("ReplicationSkipGetDeleted=CaseStatus,ChatterActivity,CollaborationGroup,CollaborationGroupMember,Community,ContentDocument,ContentVersion,ContractStatus,Dashboard,LeadStatus,NewsFeed,OpportunityStage,PartnerRole,ProcessInstance,ProcessInstanceStep,ProcessInstanceWorkitem,SolutionStatus,TaskPriority,TaskStatus,UserLicense");
		// MINDATE names the function registered below with return type "datetime".
		SalesforceSettings.PROPERTIES.add("ReplicationMinFunction=MINDATE");

		// One provider instance is registered per class initialization.
		ProviderRegistry.register(new SalesforceProvider());

		// Keys are upper-case operation names with a dotted prefix. Lookups must use the same
		// case, because Hashtable keys match exactly.
		CLASS_REGISTRY.put("BELVOMEX.SALESFORCEADOOPS.EXECUTEOPERATION", ExecuteOperationCommand.class);
		CLASS_REGISTRY.put("BELVOMEX.SALESFORCEADOOPS.CREATESCHEMA", CreateTableSchemaCommand.class);
		CLASS_REGISTRY.put("BELVOMEX.SALESFORCEADOOPS.LISTCOLUMNS", GetColumnsCommand.class);
		CLASS_REGISTRY.put("BELVOMEX.SALESFORCEADOOPS.TESTCONNECTION", CheckConnectionCommand.class);
		CLASS_REGISTRY.put("BELVOMEX.SALESFORCEADOOPS.SELECT", SoqlSelectQuery.class);
		CLASS_REGISTRY.put("BELVOMEX.SALESFORCEADOOPS.ADD", SalesforceAddRow.class);
		CLASS_REGISTRY.put("BELVOMEX.SALESFORCEADOOPS.UPDATE", SalesforceUpdateAction.class);
		CLASS_REGISTRY.put("BELVOMEX.SALESFORCEADOOPS.GETDELETED", GetDeletedCommand.class);
		CLASS_REGISTRY.put("BELVOMEX.SALESFORCEADOOPS.DELETE", DeleteOperation2.class);
		CLASS_REGISTRY.put("BELVOMEX.SALESFORCEADOOPS.LISTTABLES", ListTablesCommand.class);
		CLASS_REGISTRY.put("BELVOMEX.SALESFORCEADOOPS.UPLOADATTACHMENT", AttachmentUploader.class);
		CLASS_REGISTRY.put("BELVOMEX.SALESFORCEADOOPS.EXECUTESOQL", ExecuteSoqlCommand.class);
		// These three entries use a different prefix from those above. QUERY and QUERYMORE map to
		// the same class, QueryOperation.
		CLASS_REGISTRY.put("BELVOMEX.SALESFORCEOPS.CLOSEHTTPCONNECTION", CloseConnectionCommand.class);
		CLASS_REGISTRY.put("BELVOMEX.SALESFORCEOPS.QUERY", QueryOperation.class);
		CLASS_REGISTRY.put("BELVOMEX.SALESFORCEOPS.QUERYMORE", QueryOperation.class);

		// Each definition gives a name, a return type, two integer arguments of 1 and a flag.
		// CONVERTCURRENCY is the only one registered with the flag false.
		FunctionRegistry.register(new FunctionDefinition("CONVERTCURRENCY", "double", 1, 1, false));
		FunctionRegistry.register(new FunctionDefinition("CALENDAR_MONTH", "int", 1, 1, true));
		FunctionRegistry.register(new FunctionDefinition("CALENDAR_QUARTER", "int", 1, 1, true));
		FunctionRegistry.register(new FunctionDefinition("CALENDAR_YEAR", "int", 1, 1, true));
		FunctionRegistry.register(new FunctionDefinition("DAY_IN_MONTH", "int", 1, 1, true));
		FunctionRegistry.register(new FunctionDefinition("DAY_IN_WEEK", "int", 1, 1, true));
		FunctionRegistry.register(new FunctionDefinition("DAY_IN_YEAR", "int", 1, 1, true));
		FunctionRegistry.register(new FunctionDefinition("DAY_ONLY", "int", 1, 1, true));
		FunctionRegistry.register(new FunctionDefinition("FISCAL_MONTH", "int", 1, 1, true));
		FunctionRegistry.register(new FunctionDefinition("FISCAL_QUARTER", "int", 1, 1, true));
		FunctionRegistry.register(new FunctionDefinition("FISCAL_YEAR", "int", 1, 1, true));
		FunctionRegistry.register(new FunctionDefinition("HOUR_IN_DAY", "int", 1, 1, true));
		FunctionRegistry.register(new FunctionDefinition("WEEK_IN_MONTH", "int", 1, 1, true));
		FunctionRegistry.register(new FunctionDefinition("WEEK_IN_YEAR", "int", 1, 1, true));
		// All six names in AGGREGATE_FUNCTIONS are registered here; COUNT and COUNT_DISTINCT
		// return "int" and the rest return "double".
		FunctionRegistry.register(new FunctionDefinition("SUM", "double", 1, 1, true));
		FunctionRegistry.register(new FunctionDefinition("AVG", "double", 1, 1, true));
		FunctionRegistry.register(new FunctionDefinition("MIN", "double", 1, 1, true));
		FunctionRegistry.register(new FunctionDefinition("MINDATE", "datetime", 1, 1, true));
		FunctionRegistry.register(new FunctionDefinition("MAX", "double", 1, 1, true));
		FunctionRegistry.register(new FunctionDefinition("COUNT", "int", 1, 1, true));
		FunctionRegistry.register(new FunctionDefinition("COUNT_DISTINCT", "int", 1, 1, true));
	}
}
