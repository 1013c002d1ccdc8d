package SylaVik;

/**
 * Callback interface whose handlers receive named ints, key/value pairs, id or code text, bare
 * codes, counts, tagged text, and binary blocks carrying a long, an int, bytes and a flag.
 */
public interface DataEventListener
	{
	void handleNamedInt(String fieldName,
		int uid,
		String fieldValue);

	void handlePair(String key,
		String value);

	void handleIdText(int id,
		String handleIdText,
		int handleIdInt);

	void handleCodeText(int codeInt,
		String codeText);

	void handleCode(int code);

	void handleBlock(int code,
		long handleBlockLong,
		int handleBlockInt,
		byte[] handleBlockBytes,
		boolean handleBlockBool);

	void handleCount(int handleGroup);

	void handleTagText(int handleGroup,
		String fieldName);
	}
