/*
 * Callback interface whose handlers receive plain messages, id or code text, bare codes and
 * counts, four-string tuples, level-flagged messages, status records with line and column, named
 * ints, and binary blocks with length and type.
 */
package SylaVik;

public interface MessageSink2
	{
	void handleIdText(int keyCode,
		String keyText);

	void handleCodeText(int entryCode,
		String entryText);

	void handleCode(int code);

	void handleText(String message);

	void handleQuad(String first,
		String second,
		String third,
		String fourth);

	void handleTagText(int statusCode,
		String statusMessage);

	void handlePair(String message,
		String token);

	void handleFlagged(String level,
		String message,
		boolean urgent);

	void handleRecord(String status,
		String message,
		String value,
		String line,
		String column,
		boolean urgent);

	void handleCount(int code);

	void handleNamedInt(String message,
		int value,
		String token);

	void handleBlock(int code,
		long messageLength,
		int messageType,
		byte[] messageData);
	}
