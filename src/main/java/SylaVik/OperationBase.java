package SylaVik;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the operations, and the look-up of operations by the names scripts give: "salesforceadoX"
 * is "BELVOMEX.SALESFORCEADOOPS.X" and "salesforceX" "BELVOMEX.SALESFORCEOPS.X" in
 * SalesforceSettings.CLASS_REGISTRY.
 */
public abstract class OperationBase implements OperationInfo {
	/**
	 * The order matters: the first name found anywhere in the class chain wins, so an inherited
	 * "run" beats a subclass's own "execute".
	 */
	private static final String[] ENTRIES = { "run", "runDelete", "buildQuery", "addRow", "execute" };
	/**
	 * The names are tried in this order; the first public no-argument method returning String
	 * gives the info.
	 */
	private static final String[] INFOS = { "getInfo", "getDescription", "getDescriptor", "describe", "describeInput", "getHelp" };

	/** The formats of the date-time and date values sent to Salesforce. */
	protected String dateTimeFormat = "yyyy-MM-dd'T'HH:mm:sszzz";
	protected String dateFormat = "yyyy-MM-dd";

	/** The context under the names the operations use: inputs, services, the output row and its push. */
	protected InputContext context;
	protected InputContext scriptContext;
	protected InputContext scope;
	protected InputContext item;
	/** The inputs with the connection's settings. */
	protected JsonRecord inputs;
	/** The inputs of the operations this one runs (the connection's settings to begin with); one row, several names. */
	protected JsonRecord params;
	protected JsonRecord parameters;
	protected JsonRecord request;
	protected JsonRecord requestRow;
	protected Vector results = new Vector();

	/** Binds the context; the inputs are a copy of its inputs with the connection's settings. */
	public void initialize(InputContext context) throws RsbException {
		this.context = context;
		// These four fields are one object, so replacing one does not update the others.
		this.scriptContext = scope = item = context;
		inputs = new JsonRecord();
		inputs.copyFrom(context.getInput());
		// params, parameters, request and requestRow are one record, so a value set through one is
		// seen through all of them. inputs is a separate record.
		params = parameters = request = requestRow = new JsonRecord();
		results = new Vector();
		// The connection's settings go into both inputs and params, since they are separate
		// records. This happens only when the context has language.service.
		if (context.getService("language.service") != null) {
			SessionConfigurer.applyConnectionSettings(context, inputs);
			SessionConfigurer.applyConnectionSettings(context, params);
		}
	}

	public void prepare(InputContext context) throws RsbException {
		initialize(context);
	}

	public void attachContext(InputContext context) throws RsbException {
		initialize(context);
	}

	/*
	 * Hooks where a handler registered under the action's name (e.g. salesforceAddRow) runs it instead;
	 * none is registered, so they answer false and the operation does the work itself.
	 */
	protected boolean invokeHandler(String action, ResultHandler handler) throws RsbException {
		return false;
	}

	protected boolean invokeBulkHandler(String action, ResultHandler handler) throws RsbException {
		return false;
	}

	protected boolean tryExecute(String action, ResultHandler handler) throws RsbException {
		return false;
	}

	protected boolean executeBulk(String action, ResultHandler handler) throws RsbException {
		return false;
	}

	protected boolean tryInputs(String action, ResultHandler handler) throws RsbException {
		return false;
	}

	protected boolean tryBulk(String action, ResultHandler handler) throws RsbException {
		return false;
	}

	/** Pushes each result item as an output row of this operation. */
	protected void returnResults(Vector items) throws RsbException {
		for (int i = 0; i < items.size(); i++) {
			Item it = (Item) items.get(i);
			// Each item fills the current row before nextRow pushes it, giving one output row per
			// item.
			JsonRecord row = context.getRow();
			row.copyFrom(ExecutionContext.toRecord(it));
			context.nextRow();
		}
	}

	protected void emitAll(Vector items) throws RsbException {
		returnResults(items);
	}

	static Hashtable registry() {
		return SalesforceSettings.CLASS_REGISTRY;
	}

	public static String registryKey(String name) {
		String n = name.toUpperCase();
		// "SALESFORCEADO" (13 characters) is tested before "SALESFORCE" (10), which it also starts
		// with. For example, "salesforceQuery" becomes "BELVOMEX.SALESFORCEOPS.QUERY".
		if (n.startsWith("SALESFORCEADO")) return "BELVOMEX.SALESFORCEADOOPS." + n.substring(13);
		if (n.startsWith("SALESFORCE")) return "BELVOMEX.SALESFORCEOPS." + n.substring(10);
		return n;
	}

	/** The operations on rows that the table operations run by name. */
	static final Hashtable<String, Class> ROW_OPERATIONS = new Hashtable<String, Class>();

	static {
		ROW_OPERATIONS.put("SALESFORCEADDROW", CreateOperation.class);
		ROW_OPERATIONS.put("SALESFORCEUPSERTROW", CreateOperation.class);
		ROW_OPERATIONS.put("SALESFORCEUPDATEROW", UpdateRequest.class);
		ROW_OPERATIONS.put("SALESFORCEDELETEROW", DeleteOperation.class);
		ROW_OPERATIONS.put("SALESFORCEQUERY", ExecuteSoqlCommand.class);
	}

	public static OperationInfo forName(String name) throws RsbException {
		Class c = (Class) registry().get(registryKey(name));
		// The fallback looks up the whole upper-cased name, not the registry key.
		if (c == null) c = ROW_OPERATIONS.get(name.toUpperCase());
		if (c == null) throw new RsbException("rsb:call", "The operation '" + name + "' does not exist.");
		try {
			// A class without a usable no-argument constructor fails here as "could not be
			// created".
			return (OperationInfo) c.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new RsbException("rsb:call", "The operation '" + name + "' could not be created: " + e, e);
		}
	}

	public static OperationInfo createOperation(String name) throws RsbException {
		return forName(name);
	}

	/** Runs the operation's entry method: the first of ENTRIES it has that takes the context. */
	public static void invoke(Object op, InputContext context) throws ConnectorException {
		for (String entry : ENTRIES) {
			for (Class c = op.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
				// For "execute" only, the walk stops at SalesforceConnector, so its execute and
				// its superclasses' are never called.
				if (entry.equals("execute") && c == SalesforceConnector.class) break;
				for (Method m : c.getDeclaredMethods()) {
					// The single parameter must accept the context's runtime class.
					if (!m.getName().equals(entry) || m.getParameterCount() != 1 || !m.getParameterTypes()[0].isInstance(context))
						continue;
					try {
						// This lets private and protected entry methods be called.
						m.setAccessible(true);
						m.invoke(op, context);
						return;
					} catch (InvocationTargetException e) {
						// A runtime exception from the method passes through as it is; any other
						// exception is wrapped with its text.
						if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
						throw new RsbException("rsb:call", StringUtil.errorText((Exception) e.getCause()), e.getCause());
					} catch (IllegalAccessException e) {
						throw new RsbException("rsb:call", e.toString(), e);
					}
				}
			}
		}
		throw new RsbException("rsb:call", "The operation " + op.getClass().getName() + " has no entry method.");
	}

	/** The operation's rsb:info text, or null. */
	public static String getInfo(Object op) {
		for (String name : INFOS) {
			try {
				Method m = op.getClass().getMethod(name);
				if (m.getReturnType() == String.class) return (String) m.invoke(op);
			} catch (ReflectiveOperationException e) {
				// the next name
			}
		}
		return null;
	}

	/**
	 * Group 1 is the prefix of the first <ns prefix=...> with either quote, e.g. "sf" from <ns
	 * prefix="sf".
	 */
	private static final Pattern NS = Pattern.compile("<ns\\s+prefix=['\"]([^'\"]*)['\"]");

	/** The prefix of the operation's outputs: its info's ns prefix, or null. */
	public static String getNamespacePrefix(Object op) {
		String info = getInfo(op);
		Matcher m = info == null ? null : NS.matcher(info);
		return m != null && m.find() ? m.group(1) : null;
	}
}
