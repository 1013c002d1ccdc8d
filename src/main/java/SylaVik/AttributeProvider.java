package SylaVik;

import java.util.Vector;

/** A namespace of script attributes: read, list, assign, and narrow to a subset. */
public interface AttributeProvider {
	AttributeProvider subset(String namespace, boolean expandNamespace);

	String getAttributeValue(String qname, boolean simpleResolve);

	Vector listAttributeNames(String namespace, boolean expandNamespace);

	void assignAttribute(String qname, String value);
}
