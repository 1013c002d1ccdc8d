/*
 * Callback interface whose handlers receive named text or flag arrays with an int id, byte
 * payloads marked as image or not, typed attribute and property entries, and bare names.
 */
package SylaVik;

public interface TextEventListener
	{
	void handleNamedText(String fieldName,
		int uid,
		String fieldValue);

	void handleNamedFlags(String fieldName,
		int uid,
		boolean[] fieldValue);

	void handleBytes(String fieldName,
		byte[] fieldValue,
		boolean isImage);

	void handleAttribute(String handleComment,
		int fieldType,
		String commentText);

	void handleProperty(String handleInt,
		int fieldType,
		String handleText);

	void handleName(String fieldName);
	}
