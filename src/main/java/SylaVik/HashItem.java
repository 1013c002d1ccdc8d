/*
 * Stores attribute values as a map from name to a Vector of strings. The map is a LinkedHashMap,
 * so iteration follows insertion order. The caseSensitive flag decides, through key, whether names
 * are kept as given or lower-cased. put, addAttribute, putValues, copyFrom and lookup apply that
 * folding, while the positional branch of assign uses the name exactly as parseAttributeName
 * returned it. Apart from the map, the item keeps a separate values Vector, which copy also
 * duplicates.
 */
package SylaVik;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/** The attributes of an {@link Item} by name, each name holding a list of values. */
public class HashItem {
	private HashMap attributes = new java.util.LinkedHashMap();
	private Vector values = new Vector();
	private boolean caseSensitive;

	public HashItem(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	public static HashItem copy(HashItem item) {
		HashItem copy = new HashItem(item.caseSensitive);
		copy.copyFrom(item);
		// copyFrom gives each name a new Vector and values is copied too, so adding to the copy's
		// lists leaves item's lists unchanged.
		copy.values = new Vector(item.values);
		return copy;
	}

	/**
	 * Returns the same flag that key uses for case folding.
	 */
	public boolean allowsEmpty() {
		return caseSensitive;
	}

	public void setAllowEmpty(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	private String key(String name) {
		return caseSensitive ? name : name.toLowerCase();
	}

	public void addAttribute(String name, String value) {
		Vector v = (Vector) attributes.get(key(name));
		// The first value of a name creates its list and later ones append, so duplicate values
		// are kept.
		if (v == null) attributes.put(key(name), v = new Vector());
		v.add(value);
	}

	public void clearAttributes(Vector names) {
		// A null list clears every attribute; otherwise only the listed names, folded like any
		// key, are removed.
		if (names == null) attributes.clear();
		else for (int i = 0; i < names.size(); i++) attributes.remove(key((String) names.get(i)));
	}

	public HashMap getAttributes() {
		return attributes;
	}

	public Vector getValues() {
		return values;
	}

	public void setValues(Vector values) {
		this.values = values == null ? new Vector() : values;
	}

	public void copyFrom(HashItem item) {
		for (Iterator it = item.attributes.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			// Keys are folded again with this item's flag. Copying from a case-sensitive item can
			// therefore merge names that differ only in case, and the later entry wins.
			attributes.put(key((String) e.getKey()), new Vector((Vector) e.getValue()));
		}
	}

	/** The values of the name; an unprefixed name not found is looked up under any prefix. */
	public Vector lookup(String name) {
		String k = key(name);
		Vector v = (Vector) attributes.get(k);
		// Only a miss on a name without a colon falls back. For example, "id" finds "sf:id" when
		// there is no plain "id", and the first match in insertion order wins.
		if (v == null && k.indexOf(':') < 0)
			for (Iterator it = attributes.keySet().iterator(); it.hasNext() && v == null;) {
				String other = (String) it.next();
				if (other.endsWith(":" + k)) v = (Vector) attributes.get(other);
			}
		return v;
	}

	/** Adds the names matching the parsed name to the table. */
	public void collectNames(ElementState es, HashMap out, boolean valueSearch) {
		for (Iterator it = attributes.keySet().iterator(); it.hasNext();) {
			String attr = (String) it.next();
			int colon = attr.indexOf(':');
			String category = colon < 0 ? "" : attr.substring(0, colon), name = attr.substring(colon + 1);
			// With a parsed prefix, the category must match it as a wildcard. Without one, only
			// unprefixed names match, or any prefix when the key is "*", since FeatureFlags
			// enables 5.
			boolean prefix = es.text != null ? WildcardMatcher.matches(category, es.text)
					: category.equals("") || (FeatureFlags.isEnabled(5) && es.key.equals("*"));
			// skip selects wildcard matching of the name, otherwise the name must be equal; a
			// closed name collects nothing.
			boolean matched = es.skip ? WildcardMatcher.matches(name, es.key) : es.key.equals(name);
			if (prefix && matched && !es.closed) out.put(attr, "");
		}
	}

	/** Sets a value: "name" replaces the values, "name#" adds one, "name#n" sets the n-th. */
	public boolean assign(String name, String value, boolean onlyExactMatch) throws ConnectorException {
		ElementState es = AttributeUtil.parseAttributeName(name, caseSensitive);
		// Wildcard names cannot be assigned; with onlyExactMatch the caller gets false instead of
		// an exception.
		if (es == null || es.skip) {
			if (onlyExactMatch) return false;
			throw new ConnectorException("rsb:item", "Invalid attribute name: '" + name + "'.");
		}
		// Rebuilds the name from its parts; for example, prefix "sf" and key "id" give "sf:id".
		String k = es.text == null ? es.key : es.text + ":" + es.key;
		if (!es.closed) put(k, value);
		else if (es.position == -1) addAttribute(k, value);
		else {
			Vector v = (Vector) attributes.get(k);
			if (v == null) attributes.put(k, v = new Vector());
			// Positions are 1-based. Setting position 3 on a one-value list grows it to three
			// entries, leaving the second null.
			if (v.size() < es.position) v.setSize(es.position);
			v.set(es.position - 1, value);
		}
		return true;
	}

	public void put(String name, String value) {
		// A null value removes the name instead of storing a null list.
		if (value == null) {
			attributes.remove(key(name));
			return;
		}
		Vector v = new Vector();
		v.add(value);
		attributes.put(key(name), v);
	}

	public void putValues(String name, Vector values) {
		attributes.put(key(name), values);
	}

	public void putAll(HashMap table) {
		for (Iterator it = table.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			// Vector values are copied, so the table and this item do not share lists. Other
			// values go through put, where a null deletes the name.
			if (e.getValue() instanceof Vector) putValues((String) e.getKey(), new Vector((Vector) e.getValue()));
			else put((String) e.getKey(), (String) e.getValue());
		}
	}

	public String toString() {
		return attributes.toString();
	}
}
