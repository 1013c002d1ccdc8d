package SylaVik;

/**
 * Events of {@link StreamParser}: startElement/endElement for the root ("json"), each member
 * name, and (with FireEventsOnBrackets) each bracket; onBytes for a value as written, quotes
 * included. A listener implements the events it needs.
 */
public interface ParseListener {
	default void startElement(String name) {
	}

	default void endElement(String name) {
	}

	default void onBytes(byte[] data) {
	}
}
