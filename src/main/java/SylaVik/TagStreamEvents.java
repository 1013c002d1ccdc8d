/*
 * Declares the callbacks a caching XML stream delivers: markup events like TagEventHandler's,
 * though onStartTag takes no prefix, plus callbacks for binary, raw and text payloads and
 * onSummary, which receives an error string.
 */
package SylaVik;

/** The events a {@link CachingXmlStream} hands to its listener. */
public interface TagStreamEvents {
	void onText(int elementIndex, String body);

	void onStartTag(String tagName, int elementIndex, String attributes);

	void onEndTag(int elementIndex, String tagName);

	void onCloseTag(int elementIndex, String tagName);

	void onTag(String tagName, String attributes);

	void onTagFlags(String tagOrText, boolean[] flags);

	void onElement(String prefix, String uri, String tagName, String elementId, String attributes, boolean lastElement);

	void onElementText(String tagName, int elementIndex, String attributes);

	void onBinaryData(byte[] data);

	void onRawData(String text);

	void onTextData(String text);

	void onSummary(String error);
}
