package SylaVik;

/**
 * The events of {@link XmlParser2}. A handler implements them either under the parser's names or
 * under the names of {@link XmlBase} (appendData, startElement, endElement, characters, ...), to which
 * the parser's events are passed on.
 */
public interface XmlHandler extends ParserListener {
	default void onCharacters(byte[] text) {
		appendData(text);
	}

	default void onStartElement(String namespace, String localName, String name, boolean empty) {
		startElement(namespace, localName, name, empty);
	}

	default void onEndElement(String namespace, String localName, String name, boolean empty) {
		endElement(namespace, localName, name, empty);
	}

	default void onSpecialSection(String name, String text) {
		characters(name, text);
	}

	default void onMeta(String text) {
		onDoctype(text);
	}

	default void onEntityReference(String name, String[] value) {
		onEntity(name, value);
	}

	default void onStartPrefixMapping(String prefix, String uri) {
		onAttribute(prefix, uri);
	}

	default void appendData(byte[] data) {
		appendText(data);
	}

	default void appendText(byte[] data) {
	}

	default void startElement(String namespace, String localName, String name, boolean empty) {
	}

	default void endElement(String namespace, String localName, String name, boolean empty) {
	}

	default void characters(String name, String text) {
	}

	default void onDoctype(String text) {
	}

	default void onEntity(String name, String[] value) {
		onAttributes(name, value);
	}

	default void onAttributes(String name, String[] value) {
	}

	default void onAttribute(String name, String value) {
	}
}
