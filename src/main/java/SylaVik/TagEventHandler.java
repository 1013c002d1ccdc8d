package SylaVik;

/**
 * Markup events of a {@link TagStream}'s content: start tags, end tags (onEndTag for
 * &lt;/x&gt;, onCloseTag for an empty element), text, and declarations (onTag). A tag name is
 * the qualified name (its prefix also given apart to onStartTag). The index is
 * the element's depth.
 */
public interface TagEventHandler {
	void onText(int elementIndex, String body);

	void onStartTag(String tagName, int elementIndex, String attributes, String prefix);

	void onEndTag(int elementIndex, String tagName);

	void onCloseTag(int elementIndex, String tagName);

	void onTag(String tagName, String attributes);

	void onTagFlags(String tagOrText, boolean[] flags);

	void onElement(String prefix, String uri, String tagName, String elementId, String attributes, boolean lastElement);

	void onElementText(String tagName, int elementIndex, String attributes);
}
