/*
 * Exposes the current thread's session store as named attributes, mapping a qualified name such as
 * "Sess:id" to the stored key "sess___id" on read and write. Listing turns stored keys back into
 * "prefix:name" form and filters them by a wildcard pattern and by the domain filter that subset
 * sets.
 */
package SylaVik;

import java.util.Vector;

/**
 * Reads and assigns name/value pairs held in the thread's store.
 */

class CookieStore extends AttributeProviderBase
{

public static final String COOKIES_PREFIX = "_cookies";

// Separates the lower-cased prefix from the name in stored keys.
private static final String DOMAIN_SEPARATOR = "___";

/**
 * Every listed name must also match this pattern. It is "*" by default and is replaced by the
 * namespace in subset.
 */
public String domainFilter = "*";

private SessionStore store = null;

private ExecutionContext context = null;

public CookieStore(ExecutionContext context)
{
	prefix = "_cookies";

	// The store is captured once here, and every later call uses this reference.
	this.store = ThreadContext.getStore();
	this.context = context;

}

@Override
public AttributeProvider subset(String namespace, boolean expandNamespace)
{
	// The new provider shares the context and gets the store again from ThreadContext;
	// expandNamespace is ignored.
	CookieStore ns = new CookieStore(this.context);

	ns.domainFilter = namespace;
	return ns;
}

@Override
public String getAttributeValue(String qname, boolean simpleResolve)
{
	String namespace = "";
	String attributeName = qname;
	String attributeValue = "";

	// Only the first colon splits, so "a:b:c" gives prefix "a" and name "b:c". The prefix is
	// lower-cased, but the name keeps its case.
	int separator = qname.indexOf(":");

	if (separator != -1)
	{
		namespace = qname.substring(0, separator).toLowerCase();
		attributeName = qname.substring(separator + 1);
	}

	if (namespace.length() > 0)
	{
		attributeValue = store.read().get(namespace + "___" + attributeName);

		if(attributeValue == null)
			attributeValue = "";
	}
	else
	{
		// Unprefixed names are looked up as raw keys, and a missing key leaves the empty string.
		if(store.read().get(attributeName) != null)
			attributeValue = store.read().get(attributeName);
	}

	return attributeValue;
}

@Override
public Vector listAttributeNames(String namespace, boolean expandNamespace)
{
	String namespacesPattern = "";

	if (namespace == null)
		namespace = "*";

	Vector attributeNames = new Vector();


	if (store != null)
	{
		String[] allKeys = store.read().keys();
	
		for (int i = 0; i < allKeys.length; i++)
		{
			String attributeName = "";
			
			// A key with "___" after position 0 is shown with its first "___" turned into a colon,
			// e.g. "sess___id" becomes "sess:id". A key that starts with "___" is listed
			// unchanged.
			if(allKeys[i].indexOf("___") != -1 && allKeys[i].indexOf("___") != 0)
				attributeName = allKeys[i].replaceFirst("___", ":");
			else
				attributeName = allKeys[i];
			
			if (WildcardMatcher.matches(attributeName, namespace) && WildcardMatcher.matches(attributeName, domainFilter))
			{
				attributeNames.add(attributeName);
			}
		}
	}

	return attributeNames;
}

@Override
public void assignAttribute(String qname, String value)
{
	String namespace = "";
	String attributeName = qname;

	int separator = qname.indexOf(":");
	if (separator != -1)
	{
		namespace = qname.substring(0, separator).toLowerCase();
		attributeName = qname.substring(separator + 1);
	}

	// With no store, nothing is written and no error is raised.
	if(store != null)
	{
		if (namespace.length() <= 0)
			store.write().put(attributeName, value);
		else
			store.write().put(namespace + "___" + attributeName, value);
	}
}

}
