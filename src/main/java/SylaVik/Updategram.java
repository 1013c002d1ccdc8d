package SylaVik;

/** An XML updategram sent as a statement's text (see UpdategramParser). */
public class Updategram {
	private final String text;

	public Updategram(String text) {
		// Kept unparsed; nothing here checks that it is XML.
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
