package SylaVik;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

/**
 * The state of a running script: its named items ("_input", "_connection", "out", ...), the scopes
 * of the current item, the rows it pushes ({@link #getResults}) and the operations it calls. An
 * operation runs in a context of its own made from this one (same items and services, its own inputs
 * and outputs), which is also how operations run other operations (run, execute).
 */
public class ExecutionContext extends ConnectorContext
		implements OperationRunner, OperationExecutor, OperationContext, ConnectorExecutor {
	/** What the contexts of one script run share. */
	public static class Runtime {
		public Stack includeStack = new Stack();
		public Stack scriptStack = new Stack();
		public Hashtable<String, Item> items = new Hashtable<String, Item>();
		public Stack<Item> scopes = new Stack<Item>();
		public Vector<Item> results = new Vector<Item>();
		/** For the result writers: the tables by operation name, the JSONP callback and the result's root item. */
		public Hashtable tables = new Hashtable();
		public String callback = "";
		public Item resultItem = new Item("result");
	}

	/** Options of the result writers. */
	public static class Options {
		public boolean compact;
		public String columnWidth;
	}

	public Runtime runtime;
	/** The runtime under the name the result writers use. */
	public Runtime state;
	/** Where the result writers write (two names of one stream), their flags and options. */
	public java.io.OutputStream output;
	public java.io.OutputStream outputStream;
	public String flags = "";
	public Options options = new Options();
	/** The folder of the scripts (the Location property), and the method of the nested script to run. */
	public String location;
	public String method = "GET";
	public int position;
	public volatile boolean cancelled;
	protected LanguageService language;
	protected ResultHandler handler;
	protected String prefix;

	public ExecutionContext(LanguageService language) {
		this.language = language == null ? new LanguageService() : language;
		services.put("language.service", this.language);
		state = runtime = new Runtime();
		runtime.scopes.push(new Item("_"));
	}

	/** The context of an operation run from this one. */
	protected ExecutionContext(ExecutionContext parent, JsonRecord input, ResultHandler handler) {
		super(input);
		state = runtime = parent.runtime;
		output = outputStream = parent.output;
		flags = parent.flags;
		options = parent.options;
		language = parent.language;
		services = parent.services;
		location = parent.location;
		method = parent.method;
		this.handler = handler;
	}

	/* ----- script state ----- */

	public void checkCancelled() throws RsbException {
		if (cancelled) throw new RsbException("rsb:cancel", "The script was cancelled.");
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/** The named item; an item the language service holds ("_connection", "_query") is read from it. */
	public Item getItem(String name) {
		String key = name.toLowerCase();
		Item item = runtime.items.get(key);
		if (item == null && language.records.containsKey(key)) {
			item = toItem(name, language.getRecord(name));
			runtime.items.put(key, item);
		}
		return item;
	}

	public Item lookupItem(String name) {
		return getItem(name);
	}

	public Item getOrCreateItem(String name) {
		Item item = getItem(name);
		if (item == null) setItem(name, item = new Item(name));
		return item;
	}

	public void setItem(String name, Item item) {
		runtime.items.put(name.toLowerCase(), item);
	}

	/** The script's input: the item _input, which is also the current item where no tag sets another. */
	public void setInputItem(Item item) {
		setItem("_input", item);
		runtime.scopes.set(0, item);
	}

	public void removeItem(String name) {
		runtime.items.remove(name.toLowerCase());
	}

	public Item getCurrentItem() {
		return runtime.scopes.peek();
	}

	/** Makes the item current; names it lacks are looked up in the item that was. */
	public void beginScope(Item item) {
		item.addChild(getCurrentItem());
		runtime.scopes.push(item);
	}

	public void beginScope() {
		beginScope(new Item("_"));
	}

	public int getScopeDepth() {
		return runtime.scopes.size();
	}

	public void restoreScope(int depth) {
		while (runtime.scopes.size() > depth) runtime.scopes.pop();
	}

	/** The value of the attribute in the item, null if it has none. */
	public String valueOf(Item item, String attrName) throws ConnectorException {
		return item == null ? null : item.getAttribute(attrName);
	}

	/** Splits "item.attr" into the item (the current one without a name) and the attribute. */
	public Object[] resolve(String name, boolean create) {
		int dot = name.indexOf('.');
		if (dot < 0) return new Object[] { getCurrentItem(), name };
		String itemName = name.substring(0, dot);
		return new Object[] { create ? getOrCreateItem(itemName) : getItem(itemName), name.substring(dot + 1) };
	}

	public void pushResult(Item item) {
		runtime.results.add(Item.shallowCopy(item, false));
	}

	public void setOutputStream(java.io.OutputStream out) {
		output = outputStream = out;
	}

	public Item getResultItem() {
		return runtime.resultItem;
	}

	public Vector<Item> getResults() {
		return runtime.results;
	}

	/* ----- operations ----- */

	/** The operation a script names in op=. */
	protected OperationInfo findOperation(String name) throws RsbException {
		return OperationBase.forName(name);
	}

	/** Runs the named operation on the item and returns its rows, their names under the operation's prefix. */
	public Vector<Item> callOperation(String name, Item input) throws RsbException {
		OperationInfo op = findOperation(name);
		ExecutionContext sub = new ExecutionContext(this, toRecord(input), null);
		OperationBase.invoke(op, sub);
		String prefix = OperationBase.getNamespacePrefix(op);
		Vector<Item> rows = new Vector<Item>();
		for (JsonRecord row : sub.getOutputs())
			rows.add(toItem(row, prefix));
		return rows;
	}

	public void run(OperationInfo op, ResultRow inputs, ResultHandler handler) throws ConnectorException {
		ExecutionContext sub = new ExecutionContext(this, toRecord(inputs), handler);
		sub.prefix = OperationBase.getNamespacePrefix(op);
		OperationBase.invoke(op, sub);
	}

	public void queryWithHandler(OperationInfo op, ResultRow inputs, ResultHandler handler) throws ConnectorException {
		run(op, inputs, handler);
	}

	public JsonRecord[] queryRecords(OperationInfo op, ResultRow inputs) throws ConnectorException {
		ResultRow[] rows = execute(op, inputs);
		JsonRecord[] records = new JsonRecord[rows.length];
		for (int i = 0; i < rows.length; i++)
			records[i] = (JsonRecord) rows[i];
		return records;
	}

	public void runWithState(OperationInfo op, ResultRow inputs, ResultHandler handler, Object state) throws ConnectorException {
		run(op, inputs, handler);
	}

	public void execute(OperationInfo op, ResultRow inputs, ResultHandler handler) throws ConnectorException {
		run(op, inputs, handler);
	}

	public ResultRow[] execute(OperationInfo op, ResultRow inputs) throws ConnectorException {
		ExecutionContext sub = new ExecutionContext(this, toRecord(inputs), null);
		String prefix = OperationBase.getNamespacePrefix(op);
		OperationBase.invoke(op, sub);
		ResultRow[] rows = new ResultRow[sub.getOutputs().size()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = new RowWrapper(toItem(sub.getOutputs().get(i), prefix));
		return rows;
	}

	/** Runs the operation in this one's stead: its rows become this operation's output rows. */
	public ResultRow[] executeOperation(OperationInfo op, ResultRow inputs) throws ConnectorException {
		ExecutionContext sub = new ExecutionContext(this, toRecord(inputs), null);
		OperationBase.invoke(op, sub);
		for (JsonRecord row : sub.getOutputs())
			emit(row);
		return sub.getOutputs().toArray(new ResultRow[0]);
	}

	/** The rows of an operation run for a handler reach it as items, their names under the operation's prefix. */
	protected void emit(JsonRecord row) {
		if (handler != null) handler.handleRow(new RowWrapper(toItem(row, prefix)));
		else super.emit(row);
	}

	/** The row as an item, its unprefixed names under the prefix (if any). */
	public static Item toItem(JsonRecord row, String prefix) {
		Item item = new Item(row.getName() == null ? "_" : row.getName());
		for (String col : row.getColumnNames())
			for (int i = 0; i < row.getCount(col); i++)
				item.addAttribute(prefix == null || col.indexOf(':') >= 0 ? col : prefix + ":" + col, row.getValueAt(col, i));
		return item;
	}

	/* ----- items and rows ----- */

	public static Item toItem(String name, JsonRecord record) {
		Item item = new Item(name);
		for (String col : record.getColumnNames())
			for (int i = 0; i < record.getCount(col); i++)
				item.addAttribute(col, record.getValueAt(col, i));
		return item;
	}

	public static JsonRecord toRecord(Item item) {
		JsonRecord record = new JsonRecord(item == null ? null : item.name);
		if (item == null) return record;
		for (Iterator it = item.getAttributes().entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			Vector values = (Vector) e.getValue();
			for (int i = 0; i < values.size(); i++)
				record.addValue((String) e.getKey(), (String) values.get(i));
		}
		return record;
	}

	static JsonRecord toRecord(ResultRow row) {
		if (row == null || row instanceof JsonRecord) return row == null ? new JsonRecord() : (JsonRecord) row;
		JsonRecord record = new JsonRecord();
		for (String col : row.getColumnNames())
			record.setValue(col, row.getValue(col));
		return record;
	}

	/** The item the script is working on (as getCurrentItem). */
	public Item currentItem() {
		return getCurrentItem();
	}

	/* ----- remote feed calls (RemoteFeedCall) ----- */

	/** HTTP settings of remote feeds by normalized URL ("" for all of them). */
	public Hashtable configs = new Hashtable();
	/** The proxy or firewall of remote feed calls. */
	public ConnectionParams connectionParams = new ConnectionParams();

	/** The item of the request: the inputs ("_input"), else the current item. */
	public Item getRequestItem() {
		Item item = getItem("_input");
		return item != null ? item : getCurrentItem();
	}
}
