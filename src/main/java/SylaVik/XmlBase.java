package SylaVik;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Event-driven XML parser base. Elements and attributes of the parsed document are turned into
 * items, either through the given mappings or, if returnItems is set, from their paths.
 */
public class XmlBase implements XmlHandler {

	public static String xmlFormat = "xml";

	public static String jsonFormat = "json";

	protected Exception error;

	// Normalized paths mapped to item field names.
	protected Hashtable mappings;

	/**
	 * setElementMappings normalizes these keys, and they are matched against elementPath, which
	 * carries no repeat indexes.
	 */
	protected Hashtable elementMappings = new Hashtable();

	/**
	 * Values mapped while no root has been found, keyed by field name; every returned item gets
	 * all of them with a "#" suffix.
	 */
	protected Hashtable<String, Vector<String>> repeatedValues = new Hashtable<String, Vector<String>>();

	protected ArrayList<String> requestedPaths = new ArrayList<String>();

	protected ArrayList<String> wildcardPaths = new ArrayList<String>();

	protected ArrayList<JsonRecord> items = new ArrayList<JsonRecord>();

	/**
	 * Items closed at itemPath wait here until the root closes, then are combined with the root
	 * item's values.
	 */
	protected ArrayList<JsonRecord> pendingItems = new ArrayList<JsonRecord>();

	/**
	 * One table per depth, mapping an element name to its last repeat index under the current
	 * parent, starting at 0.
	 */
	protected ArrayList<Hashtable> repeatCounters = new ArrayList<Hashtable>();

	protected int depth = 0;

	protected JsonRecord currentItem;

	protected JsonRecord nestedItem;

	protected String currentPath = "";

	protected String elementPath = "";

	protected String fullPath = "";

	protected String rootPath;

	protected String itemPath;

	protected String wildcardPath;

	protected String namespacePrefix = "";

	protected int nodeCount = 0;

	protected int repeatIndex = 0;

	protected boolean rootFound = false;

	protected boolean inItem = false;

	protected InputContext context;

	protected String encoding = "utf-8";

	protected StringBuffer textBuffer = new StringBuffer();

	public boolean returnItems = true;

	protected boolean namespaceAware = false;

	protected String defaultNamespace = null;

	protected boolean indexRepeats = true;

	Hashtable listMappings = new Hashtable();

	Hashtable<String, StringBuilder> listValues = new Hashtable<String, StringBuilder>();

	private String listSeparator = ",";

	private String format = xmlFormat;

	private Hashtable outputMappings = new Hashtable();

	private boolean capturing = false;

	private String capturedPath = "";

	private XPathXmlWriter xmlWriter;

	private JsonWriter jsonWriter;

	XmlParser2 parser = new XmlParser2();

	protected ActionHandler listener;

	StringBuilder nameBuilder = new StringBuilder();

	public XmlBase(InputContext context) throws RsbException {
		if (context == null) {
			// A context is needed to create items.
			throw new RsbException("RSBXmlBase",
					"The context must be specified for RSBXmlBase to create items.");
		}
		this.context = context;
		currentItem = context.createRecord();
		nestedItem = context.createRecord();
	}

	/**
	 * Parses the given XML text with the mappings specified in the context using the root / as the
	 * XPath to the data.
	 * 
	 * @param xml The text of the XML document.
	 * @throws RsbException When a parsing error occurs or something goes wrong in the processing of an input item
	 */
	public void parse(String xml) throws RsbException {
		parseFromPath(xml, null, "/", true);
	}

	/**
	 * Parses the given XML text with the mappings specified in the context using the given path as
	 * the XPath to the data.
	 * 
	 * @param xml The text of the XML document.
	 * @param path The path to the repeated elements holding the root values and mappings.
	 * @throws RsbException When a parsing error occurs or something goes wrong in the processing of an input item
	 */
	public void parseAtPath(String xml, String path) throws RsbException {
		parseFromPath(xml, null, path, true);
	}

	/**
	 * Parses the given XML text with the given mappings and XPath.
	 * 
	 * @param xml The text of the XML document
	 * @param inputMappings The mapping values used for the mapped in items
	 * @param path The full path to the XML elements holding the values
	 * @param returnItems Whether unmapped values should be added to the items
	 * @throws RsbException When a parsing error occurs or something goes wrong in the processing of an input item
	 */
	public void parseFromPath(String xml, Hashtable inputMappings, String path, boolean returnItems)
			throws RsbException {
		ArrayList paths = new ArrayList();
		paths.add(path);
		parseFromPaths(xml, inputMappings, paths, returnItems);
	}

	/**
	 * Parses the given XML text with the given mappings and XPaths.
	 * 
	 * @param xml The text of the XML document
	 * @param inputMappings The mapping values used for the mapped in items
	 * @param paths The ArrayList of full paths to the XML elements holding the values
	 * @param returnItems Whether unmapped values should be added to the items
	 * @throws RsbException When a parsing error occurs or something goes wrong in the processing of an input item
	 */
	public void parseFromPaths(String xml, Hashtable inputMappings, ArrayList<String> paths,
			boolean returnItems) throws RsbException {
		init(inputMappings, paths, returnItems);
		feedParser(xml);
		finish();
	}

	/**
	 * Initialize the values but do not do any parsing.
	 * 
	 * @param inputMappings An Input Mappings object.
	 * @param path The full path to the XML elements holding the values.
	 * @param returnItems Whether unmapped values should be added to the items
	 * @throws RsbException If the document cannot be parsed.
	 */
	public void initPath(Hashtable inputMappings, String path, boolean returnItems)
			throws RsbException {
		// An empty path leaves the list empty, and init treats an empty list as the root "/".
		ArrayList paths = new ArrayList();
		if (path.length() > 0)
			paths.add(path);
		init(inputMappings, paths, returnItems);
	}

	/**
	 * Only parser options, mappings and paths are set here; items, counters and repeated values
	 * from an earlier parse are kept.
	 */
	public void init(Hashtable inputMappings, ArrayList<String> paths, boolean returnItems)
			throws RsbException {
		// Setup the parser.
		parser.setExpandEntities(false);
		parser.setKeepContent(false);
		parser.config("CacheContent=False");
		parser.config("CheckPendingException=false");
		parser.setHandler(this); // Receive events on this object.
		// Get the parameter values.
		this.returnItems = returnItems;
		mappings = normalizeKeys(inputMappings);

		// "/" is checked before normalizing, because normalizePath strips the trailing slash and
		// would turn it into an empty path. With the root, rootFound starts true and any further
		// paths are ignored.
		if (paths.size() == 0 || paths.get(0).equals("/")) {
			requestedPaths.add("/");
			rootPath = "/";
			rootFound = true;
		} else {
			ArrayList normalized = new ArrayList();
			Iterator it = paths.iterator();
			while (it.hasNext()) {
				String path = (String) it.next();
				if (path.endsWith("/*")) {
					wildcardPaths.add(path);
				} else {
					normalized.add(normalizePath(path));
				}
			}
			requestedPaths = normalized;
		}
	}

	/**
	 * Feeds the buffer to the parser
	 * 
	 * @param xml
	 * @throws RsbException If the document cannot be parsed appropriately.
	 */
	public void feedParser(String xml) throws RsbException {
		// An error recorded by an earlier callback is thrown before more input is fed.
		checkError();
		parser.input(xml);
	}

	/**
	 * Signals the parser that we are done feeding it data
	 * 
	 * @throws RsbException
	 */
	public void finish() throws RsbException {
		checkError();
		// The item still open after the last root close is kept only if it holds at least one
		// name.
		if (currentItem.getNames().length > 0) {
			items.add(currentItem);
		}
		emitItems();
	}

	/* ----------------- Configuration Methods -------------------- */
	/**
	 * Whether namespaces should be recognized.
	 * 
	 * @param value
	 */
	public void setNamespaceAware(boolean value) {
		namespaceAware = value;
	}

	/**
	 * Whether repeated values should be indexed
	 * 
	 * @param value
	 */
	public void setIndexRepeats(boolean value) {
		indexRepeats = value;
	}

	/**
	 * Sets the default namespace for elements that have no namespace prefix.
	 * 
	 * @param value
	 */
	public void setDefaultNamespace(String value) {
		defaultNamespace = value;
	}

	/**
	 * Set the path to the items in the document.
	 * 
	 * @param value A backslash-style path or xpath-style expression referencing the repeated elements.
	 */
	public void setItemPath(String value) {
		// Until this is set, itemPath is null, so elementPath never equals it and inItem stays
		// false.
		itemPath = normalizePath(value);
	}

	/**
	 * Sets the element mappings. The keys are normalized to paths.
	 * 
	 * @param value A hashtable with paths as the keys and element names as the values.
	 */
	public void setElementMappings(Hashtable value) {
		elementMappings = normalizeKeys(value);
	}

	/**
	 * Sets the output mappings. The content under a mapped path is captured and stored under the
	 * mapped element name.
	 * 
	 * @param value A hashtable with paths as the keys and element names as the values.
	 */
	public void setOutputMappings(Hashtable value) {
		outputMappings = value;
	}

	/**
	 * List Mappings are mappings of paths to map names. If the path occurs more than once then
	 * the values are joined with the list separator.
	 * 
	 * @param value A hashtable with paths as the keys and element names as the values.
	 */
	public void setListMappings(Hashtable value) {
		// Keys are not normalized and must match elementPath exactly.
		listMappings = value;
	}

	/**
	 * The format can be either <code>XmlBase.xmlFormat</code> or <code>XmlBase.jsonFormat</code>. This
	 * only applies to output mappings. Other values are ignored.
	 * 
	 * @param value A string specifying the map value format, either <code>XmlBase.xmlFormat</code> or
	 * <code>XmlBase.jsonFormat</code>.
	 */
	public void setFormat(String value) {
		// Null throws NullPointerException; matching ignores case, and any other value keeps the
		// current format.
		String s = value.toLowerCase();
		if (s.equals(jsonFormat) || s.equals(xmlFormat)) {
			format = s.toLowerCase();
		}
	}

	/**
	 * This sets the separator used in list mappings when the values occur more than once. The default
	 * is comma.
	 * 
	 * @param value A Unicode string to use as the list separator.
	 */
	public void setListSeparator(String value) {
		listSeparator = value;
	}

	/**
	 * Sets the encoding to use when decoding byte arrays to Strings.
	 * 
	 * @param value A string with the encoding.
	 */
	public void setEncoding(String value) {
		encoding = value;
	}

	/**
	 * Sets the handler to call when an item is output.
	 * 
	 * @param value An action handler reference.
	 */
	public void setListener(ActionHandler value) {
		listener = value;
	}

	/* ---------------- Utility methods ----------------------------*/
	/**
	 * Translates a backslash delimited path to a slash delimited path.
	 * 
	 * @param value A slash or backslash delimited path
	 * @return A slash delimited path
	 */
	public String normalizePath(String value) {
		// Example: "ns:a\b[0]\c/" becomes "/a/b/c". Only "[0]" is removed, so "a/b[1]" becomes
		// "/a/b[1]". Prefixes are cut at the first colon; names without one stay whole.
		if (value.length() <= 0) {
			return "";
		}
		String path = value.replaceAll("\\\\", "/");
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		if (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		// Remove zero indexes
		path = path.replaceAll("\\[0\\]", "");

		String[] elementArray = StringUtil.split(path, "/");
		path = "";
		for (int i = 0; i < elementArray.length; i++) {
			if (StringUtil.isEmpty(elementArray[i])) {
				continue;
			}
			// Strip off namespace prefix
			int pos = elementArray[i].indexOf(':');
			path += "/" + elementArray[i].substring(pos + 1, elementArray[i].length());
		}

		return path;
	}

	/**
	 * Converts all the keys in the structure to normalized paths.
	 * 
	 * @param input
	 * @return
	 */
	public Hashtable normalizeKeys(Hashtable input) {
		// null gives an empty table. Keys and values must be Strings, and keys that normalize
		// alike, such as "a\b" and "/a/b/", overwrite each other.
		Hashtable output = new Hashtable();
		if (input == null) {
			return output;
		}
		Enumeration keys = input.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			String value = (String) input.get(key);
			output.put(normalizePath(key), value);
		}
		return output;
	}

	/*-------------------- Output methods -------------------- */

	private void checkError() throws RsbException {
		// error is never cleared, so once set, every later call throws again. Exceptions of other
		// types are wrapped in an RsbException.
		if (error != null) {
			if (error instanceof RsbException) {
				throw (RsbException) error;
			}
			throw new RsbException("XML parsing error.", StringUtil.errorText(error));
		}
	}

	/**
	 * Each item is copied into the context's output record, which is then pushed, or handed to the
	 * listener when one is set. Repeated and list values are added to every item.
	 */
	private void emitItems() throws RsbException {
		JsonRecord output;
		for (int i = 0; i < items.size(); i++) {
			output = context.getOutputItem();
			output.setName("*");
			output.copyFrom(items.get(i));
			Enumeration keys = repeatedValues.keys();
			String key;
			while (keys.hasMoreElements()) {
				key = (String) keys.nextElement();
				Iterator it = repeatedValues.get(key).iterator();
				while (it.hasNext()) {
					output.addValue(key + "#", (String) it.next());
				}
			}
			keys = listValues.keys();
			while (keys.hasMoreElements()) {
				key = (String) keys.nextElement();
				output.addValue(key + "#", listValues.get(key).toString());
			}
			if (listener == null) {
				context.pushOutputItem();
			} else {
				listener.execute(context);
			}
		}
	}

	/**
	 * Returns the list of items parsed from the XML document, with the repeated and list values
	 * added to each of them.
	 * 
	 * @return A ArrayList of the parsed items.
	 * @throws RsbException When a parsing error occurs or something goes wrong in the processing of an input item
	 */
	public ArrayList<JsonRecord> getItems() throws RsbException {
		// Changes the items in place: each call appends the repeated and list values again and
		// re-adds currentItem if it has names.
		checkError();
		// Save the trailing element in the context.
		if (currentItem.getNames().length > 0) {
			items.add(currentItem);
		}
		for (int i = 0; i < items.size(); i++) {
			Enumeration keys = repeatedValues.keys();
			String key;
			while (keys.hasMoreElements()) {
				key = (String) keys.nextElement();
				Iterator it = repeatedValues.get(key).iterator();
				while (it.hasNext()) {
					items.get(i).addValue(key + "#", (String) it.next());
				}
			}
			keys = listValues.keys();
			while (keys.hasMoreElements()) {
				key = (String) keys.nextElement();
				items.get(i).addValue(key + "#",
						listValues.get(key).toString());
			}
		}
		return items;
	}

	/*-------------------- Parsing methods -------------------- */
	private void enterElement(String elementName) {
		// Example: three <b> siblings under <a> get indexes 0, 1 and 2, giving "/a/b", "/a/b[1]"
		// and "/a/b[2]". With namespaceAware, counting is by prefix and name.
		int index = 0;
		// Keep the element count updated;
		this.depth++;
		if (namespaceAware) {
			elementName = namespacePrefix + ":" + elementName;
		}

		// Update the repeat counter array.
		if (repeatCounters.size() < depth) {
			// Add a new hashtable if we have gone deeper than the collection
			// contains.
			repeatCounters.add(new Hashtable());
		} else if (depth < repeatCounters.size()) {
			// Empty the counts for the deeper levels.
			for (int i = depth; i < repeatCounters.size(); i++) {
				repeatCounters.get(i).clear();
			}
		}
		// If we are at our root element, force the index to be 0.
		if (currentPath.equals(rootPath)) {
			// The root element itself is not counted, so its path never gets an index.
			repeatIndex = 0;
			return;
		}
		// Check to see if we have a repeated value on this element.
		index = 0;
		if (repeatCounters.get(depth - 1).containsKey(elementName)) {
			// Increment the repeat counter.
			index = ((Integer) repeatCounters.get(depth - 1).get(elementName)).intValue();
			index++;
			repeatCounters.get(depth - 1).put(elementName, index);
		} else {
			// We haven't seen this tag yet.
			repeatCounters.get(depth - 1).put(elementName, index);
		}
		repeatIndex = index;
		if (repeatIndex >= 1) {
			if (indexRepeats) {
				currentPath += "[" + repeatIndex + "]";
			}
			if (capturing) {
				capturedPath += "[" + repeatIndex + "]";
			}
		}
	}

	/**
	 * Creates an element name based on the path relative to the item or root path.
	 * 
	 * @param elementName The name to use when no path applies
	 * @return The name with '/' and '[' replaced by '_' and '.' and ']' removed.
	 */
	private String buildElementName(String elementName) {
		String elementPath = elementName;
		if (this.inItem) {
			if (itemPath.length() <= this.elementPath.length()) {
				elementPath = this.elementPath.substring(this.rootPath.length() + 1);
			}
		} else if (rootFound) {
			if (rootPath.equals("/")) {
				elementPath = currentPath.substring(rootPath.length());
			} else if (rootPath.length() < currentPath.length()) {
				elementPath = currentPath.substring(rootPath.length() + 1);
			}
		}

		// Example: with rootPath "/" and currentPath "/a/b[1]", the name is "a_b_1"; '.' is
		// dropped too, so "x.y" gives "xy".
		nameBuilder.setLength(0);
		char c;
		for (int i = 0; i < elementPath.length(); i++) {
			c = elementPath.charAt(i);
			if (c == '/' || c == '[') {
				nameBuilder.append("_");
			} else if (c != '.' && c != ']') {
				nameBuilder.append(c);
			}
		}
		return nameBuilder.toString();
	}

	private String qualify(String elementName) {
		String qName = elementName;
		// A null default namespace, or a name that already has a colon, leaves the name unchanged.
		if (defaultNamespace != null && elementName.indexOf(":") == -1) {
			qName = defaultNamespace + ":" + elementName;
		}
		return qName;
	}

	/* ----------------- XmlHandler interface methods ------------------ */

	/**
	 * Called when a element has data appended to its content.
	 * 
	 * @param data The bytes to append.
	 */
	public void appendData(byte[] data) {
		// Once any error is recorded, every callback returns at once; the error surfaces at the
		// next feedParser, finish or getItems call.
		if (error != null) {
			return;
		}
		try {
			textBuffer.append(StringUtil.unescape(StringUtil.decode(data, encoding)));
		} catch (DecodeException e2) {
			// Record the error.
			error = e2;
		}
	}

	/**
	 * Called when a tag is opened.
	 * 
	 * @param localName The unqualified tag name
	 * @param name The qualified tag name
	 * @param namespace The tag namespace
	 */
	public void startElement(String namespace, String localName, String name, boolean isEmpty) {
		if (error != null) {
			return;
		}
		// The prefix is only replaced when the name has one, so an unprefixed child keeps its
		// parent's prefix; endElement resets it to "".
		if (namespaceAware && name.indexOf(":") > 0) {
			namespacePrefix = name.substring(0, name.indexOf(":"));
		}

		JsonRecord item = this.currentItem;
		if (localName.indexOf(":") > 0) {
			localName = localName.substring(localName.indexOf(":") + 1);
		}
		int i = 0;
		String newPath;
		String nodeName;
		try {
			// Get the count of attributes on the node.
			nodeCount = parser.getAttributeCount();

			newPath = currentPath + "/*";

			currentPath += "/" + localName;
			elementPath += "/" + localName;
			fullPath += "/" + localName;
			if (capturing) {
				capturedPath += "/" + (namespaceAware ? namespacePrefix + ":" : "") + localName;
			}
			// Update the repeat counter array.
			if (indexRepeats || capturing) {
				// depth only changes when indexRepeats or capturing holds; endElement decrements
				// under the same condition, so the two checks must stay alike.
				enterElement(localName);
			}
			if (!rootFound) {
				if (wildcardPaths.contains(newPath)) {
					wildcardPath = newPath;
					fullPath = newPath;
					rootPath = elementPath;
					rootFound = true;
				} else if (requestedPaths.contains(currentPath)
						|| requestedPaths.contains(elementPath)) {
					rootFound = true;
					rootPath = elementPath;
				}
			}
			if (elementPath.equals(itemPath)) {
				inItem = true;
			}

			if (inItem) {
				item = nestedItem;
			}

			// See if we start capturing some output.
			if (!capturing && rootFound && outputMappings.size() > 0
					&& (outputMappings.containsKey(elementPath) || outputMappings.containsKey(fullPath))) {
				capturing = true;
				// Start the captured path
				capturedPath = "/" + (namespaceAware ? namespacePrefix + ":" : "") + localName;
				enterElement(localName);
				if (format.equals(xmlFormat)) {
					xmlWriter = new XPathXmlWriter();
					xmlWriter.setWriteDeclaration(false);
				} else if (format.equals(jsonFormat)) {
					jsonWriter = new JsonWriter();
					jsonWriter.setIndent(true);
					jsonWriter.setEscape(true);
				}
			}
			for (; i < nodeCount; i++) {
				// Mapped attributes are keyed by element path and attribute name, as in
				// "/a/b[1]@id"; before the root is found they go to repeatedValues, not to the
				// item.
				nodeName = null;
				// Check for an attribute with value.
				if (mappings.containsKey(currentPath + "@" + parser.getAttributeName(i))) {
					nodeName = (String) mappings.get(currentPath + "@" + parser.getAttributeName(i));
					// Don't output if we've not found the root.
					if (!rootFound) {
						if (!repeatedValues.containsKey(nodeName)) {
							repeatedValues.put(nodeName, new Vector<String>());
						}
						((Vector) repeatedValues.get(nodeName)).add(parser.getAttributeValue(i));
						nodeName = null;
					}
				} else {
					if (inItem && mappings.containsKey(elementPath + "@" + parser.getAttributeName(i))) {
						nodeName = (String) mappings.get(elementPath + "@" + parser.getAttributeName(i));
					} else if (returnItems && rootFound) {
						// Unmapped attributes are named from the path, as in "a_b@id".
						nodeName = buildElementName("/");
						nodeName = nodeName + "@" + parser.getAttributeName(i);
						// Handle the namespace prefix if there is one.
						if (namespaceAware && !StringUtil.isEmpty(namespacePrefix)) {
							nodeName = namespacePrefix + ":" + nodeName;
						}
					}
				}
				// Process the value.
				if (nodeName != null) {
					// If we are capturing, write what attributes we found.
					if (capturing) {
						// While capturing, attributes are written only in xml format; in json
						// format they are dropped.
						if (format.equals(xmlFormat)) {
							writeValue(capturedPath + "@" + parser.getAttributeName(i),
									StringUtil.unescape(parser.getAttributeValue(i)));
						}
					} else {
						item.addValue(qualify(nodeName) + "#",
								StringUtil.unescape(parser.getAttributeValue(i)));
					}
				}
			}
		} catch (Exception e) {
			error = e;
		}
		// Text is cleared at every start tag, so for <a>x<b>y</b>z</a>, element a gets only "z".
		textBuffer.setLength(0);
	}

	/**
	 * Called when a tag is closed.
	 * 
	 * @param localName The unqualified tag name
	 * @param name The qualified tag name
	 */
	public void endElement(String namespace, String localName, String name, boolean forceclose) {
		if (error != null) {
			return;
		}
		int pos = 0;
		if (indexRepeats || capturing) {
			depth--;
		}

		if (localName.indexOf(":") > 0) {
			localName = localName.substring(localName.indexOf(":") + 1);
		}

		try {
			String nodeName = null;
			// The first match wins: mappings by currentPath, element mappings, list mappings,
			// in-item mappings by elementPath, then a name built from the path.
			if (mappings.containsKey(currentPath)) {
				nodeName = (String) mappings.get(currentPath);
				if (!rootFound) {
					if (!repeatedValues.containsKey(nodeName)) {
						repeatedValues.put(nodeName, new Vector<String>());
					}
					((Vector) repeatedValues.get(nodeName)).add(textBuffer.toString());
					nodeName = null;
				}
			} else if (elementMappings.containsKey(elementPath)) {
				nodeName = (String) elementMappings.get(elementPath);
				if (!rootFound) {
					if (!repeatedValues.containsKey(nodeName)) {
						repeatedValues.put(nodeName, new Vector<String>());
					}
					((Vector) repeatedValues.get(nodeName)).add(textBuffer.toString());
					nodeName = null;
				}
			} else if (listMappings.containsKey(elementPath)) {
				// Repeats are joined with listSeparator, so "x" then "y" gives "x,y"; the result
				// is added to every item at output, not stored here.
				String key = (String) listMappings.get(elementPath);
				if (listValues.containsKey(key)) {
					listValues.get(key).append(listSeparator).append(textBuffer.toString());
				} else {
					listValues.put(key, new StringBuilder(textBuffer.toString()));
				}
				nodeName = null;
			} else if (inItem && mappings.containsKey(elementPath)) {
				nodeName = (String) mappings.get(elementPath);
			} else if (returnItems && rootFound) {
				// For elements with text and a repeat index above 0, the length of
				// toIdentifier("_" + index) is cut from the end of the name.
				nodeName = buildElementName("/");

				// Compensate for the repeat index that was already written
				if (textBuffer.length() > 0) {
					String s = "_" + StringUtil.intToString(repeatIndex);
					if (repeatIndex > 0) {
						nodeName = nodeName.substring(0, nodeName.length()
								- StringUtil.toIdentifier(s).length());
					}
				}
				// Handle the namespace prefix if there is one.
				if (namespaceAware && !StringUtil.isEmpty(namespacePrefix)) {
					nodeName = namespacePrefix + ":" + nodeName;
				}
			}
			// Set the node value.
			if (capturing) {
				writeValue(capturedPath, textBuffer.toString());
			} else if (nodeName != null) {
				putValue(qualify(nodeName) + "#", textBuffer.toString());
				// Every stored value also records its name here, keeping the element order.
				putValue("xml:repeatElementOrder#", nodeName);
			}
			// Closing the root: each pending nested item is combined with the root item's values
			// and added in its place; otherwise the root item itself is added. A fresh record then
			// starts the next root item.
			if (currentPath.equals(rootPath)) {
				rootFound = false;
				if (pendingItems.size() > 0) {
					Iterator it = pendingItems.iterator();
					while (it.hasNext()) {
						JsonRecord item = (JsonRecord) it.next();
						StringUtil.copyValues(currentItem, item, false);
						items.add(item);
					}
					pendingItems = new ArrayList<JsonRecord>();
				} else if (StringUtil.isEmpty(wildcardPath)
						|| !(rootPath + "/*").equals(wildcardPath)) {
					items.add(currentItem);
				}
				currentItem = context.createRecord();
				// Set the rootPath to a path not including /*
				if (!StringUtil.isEmpty(wildcardPath)) {
					// rootPath falls back to the wildcard's parent, so closing that parent adds no
					// item of its own, and the next matching sibling sets the root again.
					rootPath = wildcardPath.substring(0, wildcardPath.length() - 2);
				}
			}
			if (elementPath.equals(itemPath)) {
				inItem = false;
				pendingItems.add(nestedItem);
				nestedItem = context.createRecord();
			}
		} catch (Exception e) {
			error = e;
		}
		// Adjust the element paths up a step.
		pos = elementPath.lastIndexOf("/");
		// A closing name that does not end elementPath records an error; the remaining path
		// updates still run.
		if (elementPath.substring(pos + 1).equals(localName)) {
			elementPath = elementPath.substring(0, pos);
		} else {
			error = new RsbException("RSBXmlBaseFireEndElement",
					"Unbalanced element tag: " + localName);
		}
		// Cutting at "/" + name also drops any "[n]" index after it.
		int len = currentPath.lastIndexOf("/" + localName);
		if (len >= 0) {
			currentPath = currentPath.substring(0, len);
		}
		// A wildcard-form fullPath ends in "*" and loses its last step whatever the name.
		if (fullPath.endsWith("*")) {
			len = fullPath.lastIndexOf("/");
		} else {
			len = fullPath.lastIndexOf("/" + localName);
		}
		if (len >= 0 && len >= fullPath.lastIndexOf("/")) {
			fullPath = fullPath.substring(0, len);
		}

		if (capturing) {
			// Remove the end tag from the captured path.
			len = capturedPath.lastIndexOf("/" + (namespaceAware ? namespacePrefix + ":" : "") + localName);
			if (len >= 0) {
				capturedPath = capturedPath.substring(0, len);
			}
		}
		namespacePrefix = "";
		textBuffer.setLength(0);
	}

	/**
	 * Called when text data appears that is not in a tag.
	 * 
	 * @param name The name of the tag the text is in.
	 * @param text The text itself.
	 */
	public void characters(String name, String text) {
		if (error != null) {
			return;
		}
		textBuffer.append(text);
	}

	/**
	 * Called when an XML comment is encountered.
	 * 
	 * @param comment The comment text.
	 */
	public void onComment(String comment) {
		// Not implemented.
	}

	/**
	 * Called when an error occurs while parsing the XML data.
	 * 
	 * @param errorCode The error code.
	 * @param message A string with the error message.
	 */
	public void onError(int errorCode, String message) {
		// Not implemented.
	}

	/**
	 * Called when a tag is opened that has attributes.
	 * 
	 * @param name The name of the element.
	 * @param data The attribute data.
	 */
	public void onAttributes(String name, String[] data) {
		// Not implemented.
	}

	/**
	 * Called when a processing instruction is encountered.
	 * 
	 * @param data The instruction text.
	 */
	public void onProcessingInstruction(String data) {
		// Not implemented.
	}

	/**
	 * Called when a Doctype is encountered in the data.
	 * 
	 * @param doctype A string with the Doctype.
	 */
	public void onDoctype(String doctype) {
		// Not implemented.
	}

	/**
	 * Called when an entity declaration is encountered.
	 * 
	 * @param decl The entity declaration.
	 */
	public void onEntityDecl(String decl) {
		// Not implemented.
	}

	/**
	 * Called when an individual attribute is encountered.
	 * 
	 * @param name A string with the name of the attribute.
	 * @param value A string with the value of the attribute.
	 */
	public void onAttribute(String name, String value) {
		// Not implemented.
	}

	/**
	 * Called when a cdata block is encountered.
	 * 
	 * @param cdata A string with the cdata content.
	 */
	public void onCdata(String cdata) {
		// Not implemented.
	}

	/**
	 * Returns the values collected outside the root path, which are added to every returned item.
	 * 
	 * @return A hashtable where the map name is the key and the values are all collected values.
	 */
	public Hashtable<String, Vector<String>> getRepeatedValues() {
		return repeatedValues;
	}

	/**
	 * Values go to the nested item while inside itemPath, otherwise to the root item.
	 */
	private void putValue(String name, String value) throws RsbException {
		JsonRecord item = currentItem;
		if (inItem) {
			item = nestedItem;
		}
		item.addValue(name, value);
	}

	/**
	 * Example: "/b[2]/c" becomes "/b/c" and "/b[1]" becomes "/b"; indexes on later steps are kept.
	 */
	private void writeValue(String path, String value) throws RsbException {
		// Drop an index that is on the first step of the path.
		int pos = path.indexOf("[", 1);
		int pos1 = path.indexOf("/", 1);
		if (pos > 0 && (pos1 < 0 || pos < pos1)) {
			path = path.substring(0, pos) + (pos1 > 0 ? path.substring(pos1) : "");
		}

		if (format.equals(xmlFormat)) {
			xmlWriter.addPath(path, value);
		} else if (format.equals(jsonFormat)) {
			jsonWriter.addPath(path, value);
		}
		// Called from endElement before elementPath is trimmed, so this sees the closing element's
		// path; the whole written text is then stored under the mapped name and capture ends.
		if (rootFound && (outputMappings.containsKey(elementPath) || outputMappings.containsKey(fullPath))) {
			if (format.equals(xmlFormat)) {
				if (outputMappings.containsKey(elementPath)) {
					putValue(outputMappings.get(elementPath) + "#", xmlWriter.toString());
				} else {
					putValue(outputMappings.get(fullPath) + "#", xmlWriter.toString());
				}
			} else if (format.equals(jsonFormat)) {
				if (outputMappings.containsKey(elementPath)) {
					putValue(outputMappings.get(elementPath) + "#", jsonWriter.toString());
				} else {
					putValue(outputMappings.get(fullPath) + "#", jsonWriter.toString());
				}
			}
			capturing = false;
		}
	}
}
