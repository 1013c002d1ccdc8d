package SylaVik;

import java.util.Vector;

/**
 * A parsed RSB script: its tags as a DOM whose nodes carry their handlers. {@link #execute} runs it
 * in an {@link ExecutionContext}; {@link #getInfo} gives its rsb:info.
 */
public class Script {
	public String directory;
	public TagAttributes root;

	/** Parses the text of a script; directory is where its includes are looked up. */
	public static Script parse(String text, String directory) throws RsbException {
		Script script = new Script();
		script.directory = directory;
		XmlParser parser = new XmlParser(null, null);
		try {
			parser.parse(text, true);
		} catch (ExceptionUtils e) {
			// The parser's message is kept. No node is passed because the failure has no tag to
			// point at.
			throw new ParseException("rsb:script", "The script could not be parsed: " + e.getMessage(), null);
		}
		script.root = parser.findNode("/");
		// Walks the whole tree before returning, so every node has its document, position and
		// handler before execute runs.
		script.attach(script.root);
		return script;
	}

	private void attach(TagAttributes node) throws ParseException {
		node.document = this;
		node.position = node.line;
		node.handler = createHandler(node);
		for (int i = 0; i < node.getChildCount(); i++)
			attach(node.getChild(i));
	}

	/** The handler of an rsb: tag; other elements have none. */
	static Includable createHandler(TagAttributes node) throws ParseException {
		// The prefix must be exactly "rsb", but the tag name is lowercased. rsb:SET is therefore a
		// tag, while RSB:set is a plain element.
		if (!node.getPrefix().equals("rsb")) return null;
		String name = node.getName().toLowerCase();
		switch (name) {
		case "script": return new ScriptTag(node);
		// rsb:info is read through getInfoNode and getInfo rather than evaluated.
		case "info": return null;
		case "call": return new CallTag(node, false);
		case "push": return new CallTag(node, true);
		case "enum": return new EnumTag(node);
		case "set": return new SetTag(node);
		case "unset": return new SetTag(node);
		case "map": return new MapTag(node);
		case "check": return new CheckTag(node);
		case "else": return null;
		case "first": return new ScriptTag(node);
		case "throw": return new ThrowTag(node);
		case "include": return new IncludeHandler(node);
		case "last": return new RsbLastNode(node);
		case "equals": return new EqualCondition(node);
		case "notnull": return new NotNullValidator(node);
		// An unknown rsb: keyword fails the script when it is parsed, not when it runs.
		default: throw new ParseException("rsb:" + name, "Unknown keyword rsb:" + name + ".", node);
		}
	}

	public void execute(ExecutionContext context) throws RsbException {
		// Defaults are written into the _input item itself, before the script is on the stack.
		applyInputDefaults(context.getItem("_input"));
		// The pop in finally keeps the stack balanced when evaluation throws.
		context.runtime.scriptStack.push(this);
		try {
			root.handler.evaluate(context);
		} finally {
			context.runtime.scriptStack.pop();
		}
	}

	/** Gives the inputs the item lacks the defaults of the info's input tags (default= or def=). */
	private void applyInputDefaults(Item in) {
		TagAttributes info = getInfoNode();
		for (int i = 0; info != null && in != null && i < info.getChildCount(); i++) {
			TagAttributes t = info.getChild(i);
			// default= wins over def=. An input that is present but empty also counts as missing
			// and gets the default.
			String name = t.getAttribute("name"), def = t.getAttribute("default") != null ? t.getAttribute("default") : t.getAttribute("def");
			if (t.getName().equalsIgnoreCase("input") && name != null && def != null && StringUtil.isEmpty(in.getAttribute(name))) in.addAttribute(name, def);
		}
	}

	/** The rsb:info tag, or null. */
	public TagAttributes getInfoNode() {
		for (int i = 0; i < root.getChildCount(); i++)
			if (root.getChild(i).getName().equalsIgnoreCase("info")) return root.getChild(i);
		return null;
	}

	/** The methods of the nested rsb:script tags ("GET" if there are none). */
	public Vector getMethods() {
		Vector methods = new Vector();
		for (int i = 0; i < root.getChildCount(); i++) {
			// Only direct children of the root are searched, and methods are uppercased, e.g.
			// "post" becomes "POST".
			String m = root.getChild(i).getName().equalsIgnoreCase("script") ? root.getChild(i).getAttribute("method") : null;
			if (m != null) methods.add(m.toUpperCase());
		}
		// A script that declares no method answers GET only.
		if (methods.isEmpty()) methods.add("GET");
		return methods;
	}

	/**
	 * The script's info as rows: the first holds info:title, info:description, info:methods and the
	 * info tag's other attributes; then one row per attr, input and output tag with its attributes
	 * and its kind under "type:".
	 */
	public Vector<JsonRecord> getInfo() {
		Vector<JsonRecord> rows = new Vector<JsonRecord>();
		JsonRecord first = new JsonRecord("info");
		TagAttributes info = getInfoNode();
		for (int i = 0; info != null && i < info.attributes.size(); i++) {
			Attribute a = (Attribute) info.attributes.get(i);
			first.setValue("info:" + a.getName(), a.getValue());
		}
		Vector methods = getMethods();
		// For example, methods POST and PUT give "POST,PUT".
		first.setValue("info:methods", String.join(",", methods));
		rows.add(first);
		for (int i = 0; info != null && i < info.getChildCount(); i++) {
			TagAttributes t = info.getChild(i);
			JsonRecord row = new JsonRecord(t.getName());
			// getTable picks the column rows by this key. The first row never has it, so it is
			// never taken as a column.
			row.setValue("type:", t.getName());
			for (int j = 0; j < t.attributes.size(); j++) {
				Attribute a = (Attribute) t.attributes.get(j);
				// Prefixed attributes keep their prefix, e.g. xs:type, which getTable reads back.
				row.setValue((StringUtil.isEmpty(a.getPrefix()) ? "" : a.getPrefix() + ":") + a.getName(), a.getValue());
			}
			rows.add(row);
		}
		return rows;
	}

	/** The columns of the script's result: its rsb:info attr tags (name, xs:type). */
	public TableInfo getTable() {
		TableInfo table = new TableInfo();
		// Only attr rows become columns. Input and output rows are skipped.
		for (JsonRecord row : getInfo())
			if ("attr".equalsIgnoreCase(row.get("type:")))
				table.columns.add(new ColumnInfo(row.get("name"), row.get("xs:type")));
		return table;
	}
}
