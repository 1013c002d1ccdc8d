package SylaVik;

import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * The context an operation runs in: its inputs (a multi-valued row, names without regard to case),
 * its settings, the services of the engine, and the output rows it makes. An operation fills the
 * current output row (getRow, addValue, setValue) and pushes it (nextRow); pushed rows go to
 * {@link #emit}, which collects them in {@link #getOutputs} unless a subclass passes them on.
 * {@link ConnectorContext} is the same context under the name other operations use.
 */
public class InputContext {
	protected JsonRecord input;
	protected JsonRecord settings;
	protected JsonRecord output;
	protected Vector<JsonRecord> outputs = new Vector<JsonRecord>();
	protected Hashtable<String, Object> services = new Hashtable<String, Object>();

	public InputContext() {
		this(new JsonRecord());
	}

	public InputContext(JsonRecord input) {
		this.input = input;
		// Settings start as the same record as the inputs, so getSetting reads inputs until
		// setSettings replaces them.
		this.settings = input;
	}

	/* ----- inputs ----- */

	public String getString(String name) {
		return input.get(name);
	}

	public String getValue(String name) {
		return input.get(name);
	}

	public String getInput(String name) {
		return input.get(name);
	}

	public String getParameter(String name) {
		return input.get(name);
	}

	public String getAttribute(String name) {
		return input.get(name);
	}

	public String getStringAt(String name, int index) {
		return input.getValueAt(name, index);
	}

	public String getValueAt(String name, int index) {
		return input.getValueAt(name, index);
	}

	public int getCount(String name) {
		return input.getCount(name);
	}

	public int getValueCount(String name) {
		return input.getCount(name);
	}

	public JsonRecord getInput() {
		return input;
	}

	public JsonRecord getItem() {
		return input;
	}

	public InputContext getInputSpec() {
		return this;
	}

	/** The input names matching a pattern where '*' stands for any text (case ignored). */
	public String[] findKeys(String pattern) {
		return input.findNames(pattern);
	}

	/* ----- settings and services ----- */

	public JsonRecord getSettings() {
		return settings;
	}

	public JsonRecord getSettingsRecord() {
		return settings;
	}

	public void setSettings(JsonRecord settings) {
		this.settings = settings;
	}

	public String getSetting(String name) {
		return settings.get(name);
	}

	public JsonRecord createSettings() {
		return new JsonRecord();
	}

	public Object getService(String name) {
		return services.get(name);
	}

	public void setService(String name, Object service) {
		services.put(name, service);
	}

	/* ----- outputs ----- */

	public JsonRecord createRecord() {
		return new JsonRecord();
	}

	/** The current output row. */
	public JsonRecord getRow() {
		// Made on first use as a plain JsonRecord; newOutputRow makes a RowWrapper instead.
		if (output == null) output = createRecord();
		return output;
	}

	public JsonRecord getOutputItem() {
		return getRow();
	}

	public JsonRecord getOutputRecord() {
		return getRow();
	}

	public JsonRecord currentRecord() {
		return getRow();
	}

	/** Starts a new output row. */
	public JsonRecord newOutputRow() {
		// Drops any unpushed row.
		output = new RowWrapper();
		return output;
	}

	/** A new row (e.g. the inputs of an operation to run), apart from the output. */
	public JsonRecord newRow() {
		return new RowWrapper();
	}

	public void addValue(String name, String value) {
		getRow().addValue(name, value);
	}

	public void addOutput(String name, String value) {
		getRow().addValue(name, value);
	}

	public void setValue(String name, String value) {
		getRow().setValue(name, value);
	}

	public void setOutput(String name, String value) {
		getRow().setValue(name, value);
	}

	/** Pushes the current output row and starts the next. */
	public void nextRow() {
		JsonRecord row = getRow();
		// Cleared before emit, so changes after the push start a new row and never reach the
		// pushed one.
		output = null;
		emit(row);
	}

	/** Pushes the current output row under an id. */
	public void endRecord(String id, Object state) {
		// The id becomes the row's name before the push.
		getRow().setName(id);
		nextRow();
	}

	public void pushOutputItem() {
		nextRow();
	}

	public void pushRecord() {
		nextRow();
	}

	public void pushOutputRow() {
		nextRow();
	}

	public void pushOutput() {
		nextRow();
	}

	public void commitOutput() {
		nextRow();
	}

	public void complete() {
		nextRow();
	}

	public void push() {
		nextRow();
	}

	public void emit() {
		nextRow();
	}

	/** Pushes the current output row under an id (and a title). */
	public void pushItem(String id, String title) {
		// The title is not kept.
		getRow().setName(id);
		nextRow();
	}

	public void setAttribute(String name, String value) {
		getRow().setValue(name, value);
	}

	/** Sets the value at an index (from 0) of the output's name. */
	public void setOutputAt(String name, String value, int index) {
		JsonRecord row = getRow();
		// The row keeps the longer of its count and index + 1, e.g. a,b,c with "x" at 1 gives
		// a,x,c.
		String[] values = new String[Math.max(index + 1, row.getCount(name))];
		for (int i = 0; i < values.length; i++)
			values[i] = i == index ? value : row.getValueAt(name, i);
		// Removing and re-adding keeps the values in index order.
		row.remove(name);
		for (String v : values)
			row.addValue(name, v);
	}

	public Object getObject(String name) {
		return getService(name);
	}

	/** The state an operation passes to the operations it runs. */
	public Object getState() {
		// The live services table, so an operation sees later setService calls.
		return services;
	}

	/** A new row holding the query of the statement (the _query item). */
	public JsonRecord getQueryParameters() {
		JsonRecord row = new JsonRecord();
		LanguageService ls = (LanguageService) getService("language.service");
		// Empty when no service is registered as "language.service".
		if (ls != null) row.copyFrom(ls.getRecord("_query"));
		return row;
	}

	/** The item the operation's rows are made in. */
	public Item getCurrentItem() {
		// Made on first use and kept for the context's life.
		if (currentItem == null) currentItem = new Item("_");
		return currentItem;
	}

	private Item currentItem;

	/** Receives each pushed row. */
	protected void emit(JsonRecord row) {
		// Subclasses override this to pass rows on instead of collecting them.
		outputs.add(row);
	}

	public Vector<JsonRecord> getOutputs() {
		return outputs;
	}

	static Pattern wildcard(String pattern) {
		// The whole text is quoted, then quoting stops around each wildcard, e.g. "a*b" becomes
		// \Qa\E.*\Qb\E.
		return Pattern.compile(Pattern.quote(pattern).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q"),
				Pattern.CASE_INSENSITIVE);
	}
}
