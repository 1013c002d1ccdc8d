package SylaVik;

/**
 * Events of {@link JsonStreamParser}: onNode starts a member (the root is "json", an array
 * item is ""), onValue(byte[]) gives its value's text, onValue(String) ends the member of that
 * name, onKey gives the whitespace between tokens, onEvent an error.
 */
public interface ParseHandler {
	void onNode(String name);

	void onValue(byte[] value);

	void onValue(String name);

	void onKey(String whitespace);

	void onEvent(int code, String message);
}
