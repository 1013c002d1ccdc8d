/*
 * Implements an include tag. The constructor reads the tag's attributes, and at run time execute
 * loads the referenced script, attaches it under the tag and runs it in the caller's context. When
 * language is set, execute does nothing and readContent returns the file's raw text instead.
 * Loaded scripts and read texts share one per-tag cache keyed by path strings.
 */
package SylaVik;

import java.util.Enumeration;
import java.util.Hashtable;

public class IncludeHandler implements Includable {

	private TagAttributes element;

	private AttributeExpression fileRef;

	private Hashtable cache = new Hashtable();

	private boolean resolveLocal = false;

	private String language = null;

	/**
	 * Attribute names match by case-insensitive prefix, so FileName counts as file. Any other name
	 * fails parsing, and language requires a non-empty file.
	 */
	public IncludeHandler(TagAttributes element) throws ParseException {
		this.element = element;

		Attribute attribute = null;
		Enumeration enumer = this.element.attributes.elements();
		while (enumer.hasMoreElements()) {
			attribute = (Attribute) enumer.nextElement();

			String key = attribute.getName();
			String value = attribute.getValue();

			if (key.toLowerCase().startsWith("file")
					|| key.toLowerCase().startsWith("document")) {

				fileRef = new AttributeExpression(value, this.element);
			} else if (key.toLowerCase().startsWith("resolvelocal")) {

				// Only the text true, in any letter case, turns resolvelocal on.
				if (value.toLowerCase().equals("true")) {
					this.resolveLocal = true;
				}

			} else if (key.toLowerCase().startsWith("language")) {

				language = value;
			} else {
				throw new ParseException("rsb:include", "Unknown attribute "
						+ key + ".", this.element);
			}
		}

		if (language != null) {
			if (fileRef == null || fileRef.toString().equals("")) {
				throw new ParseException("rsb:include",
						"The file to be included must be specified when language is set.",
						this.element);
			}
		}

		// With resolvelocal set and no language, the include is loaded now without an execution
		// context and becomes the root's localScript.
		if (this.resolveLocal && language == null && fileRef != null) {
			Script script = loadInclude(null, this.fileRef.toString());
			this.element.getRoot().localScript = script;
		}
	}

	/**
	 * The file expression is evaluated against each context, so the included path can differ
	 * between runs.
	 */
	public void execute(ExecutionContext context) throws RsbException {
		if (language != null) {
			return;
		}

		context.checkCancelled();
		context.setPosition(element.position);

		Script script = loadInclude(context, fileRef.evaluate(context));

		if (script != null) {
			// More than 200 scripts on the include stack is treated as a circular include and
			// stops with a ParseException.
			if (context.runtime.includeStack.size() > 200) {
				throw new ParseException(
						"rsb:include",
						"Unable to include file because scripts circular references.",
						element);
			}

			context.runtime.includeStack.push(script);

			// Popping in finally keeps the stack depth correct when the included script throws.
			try {
				script.execute(context);
			} finally {
				context.runtime.includeStack.pop();
			}
		}
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * Reads the file relative to the including document's directory. The text is cached by the
	 * combined path, so later calls skip the read.
	 */
	public String readContent() throws ParseException {
		String path = AttributeUtil.combinePath(null, element.document.directory,
				fileRef.toString());

		if (cache.containsKey(path)) {
			return (String) cache.get(path);
		}

		String content = null;
		try {
			content = AttributeUtil.readText((InputContext) null, path);
		} catch (RsbException ex) {
			throw new ParseException("rsb:include",
					"Unable to read the file specified in include."
							+ ExceptionUtils.getMessage(ex), element);
		}

		cache.put(path, content);

		return content;
	}

	/**
	 * A path containing ~ is resolved as a virtual path; otherwise it is joined to the document
	 * directory. With a context, resolveIncludePaths supplies the final path and base. Entries are
	 * cached by the unresolved path string, an empty path yields null, and any failure becomes a
	 * ParseException naming the path.
	 */
	private Script loadInclude(ExecutionContext context, String path)
			throws ParseException {
		try {
			String key = path;

			if (cache.containsKey(key)) {
				return ((IncludeCacheEntry) cache.get(key)).script;
			}

			if (path == null || path.equals("")) {
				return null;
			}

			String base = element.document.directory;
			String resolvedTemplate = null;

			if (path.indexOf("~") != -1) {
				path = AttributeUtil.resolveVirtualPath(context, path);
			} else if (base != null) {
				path = AttributeUtil.combinePath(context, base, path);
			}

			resolvedTemplate = path;
			String resolvedBase = AttributeUtil.getDirectory(path);

			if (context != null) {
				IncludePaths paths = AttributeUtil.resolveIncludePaths(context, path);
				resolvedBase = paths.directory;
				resolvedTemplate = paths.path;
			}

			// With resolvelocal, the including document's directory is stored as the entry's base.
			if (resolveLocal) {
				resolvedBase = base;
			}

			IncludeCacheEntry entry = new IncludeCacheEntry(resolvedTemplate,
					resolvedBase);
			entry.load();
			// The loaded root becomes a child of this tag and takes the tag as its parent.
			this.element.addChild(entry.root);
			entry.root.setParent(element);

			if (entry == null) {
				return null;
			}

			cache.put(key, entry);

			return entry.script;
		} catch (Exception e) {
			throw new ParseException("rsb:include",
					"Could not include file " + path + ". "
							+ ExceptionUtils.getMessage(e), this.element);
		}
	}

}
