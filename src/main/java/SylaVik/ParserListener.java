/*
 * Every event has an empty default, so a listener overrides only the events it uses; the one
 * default that does work forwards the string form of onCharacters to onComment.
 */
package SylaVik;

/** The events of {@link XmlParser}. */
public interface ParserListener {
	default void onCharacters(byte[] text) {
	}

	/** A comment (the parser hands comments over under this name). */
	default void onCharacters(String comment) {
		// Overriding onComment is enough to receive comments; overriding this overload instead
		// bypasses onComment for them.
		onComment(comment);
	}

	default void onComment(String comment) {
	}

	default void onStartPrefixMapping(String prefix, String uri) {
	}

	default void onEndPrefixMapping(String uri) {
	}

	default void onIgnorableWhitespace(String text) {
	}

	default void onEntityReference(String name, String[] value) {
	}

	default void onStartElement(String namespace, String localName, String name, boolean empty) {
	}

	default void onEndElement(String namespace, String localName, String name, boolean empty) {
	}

	default void onProcessingInstruction(String text) {
	}

	default void onSpecialSection(String name, String text) {
	}

	default void onMeta(String text) {
	}

	default void onError(int code, String message) {
	}
}
