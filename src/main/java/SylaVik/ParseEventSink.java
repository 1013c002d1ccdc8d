/*
 * Declares callbacks for reporting parse events: codes and messages, warnings, levels, start and
 * end, text, raw bytes and blobs, status, flags, and key data with its algorithm and type strings.
 */
package SylaVik;

/**
 * Parsing Event Sink.
 */
public interface ParseEventSink
{
	public void handleCode(int code);
	public void handleCodeMessage(int code, String msg);
	public void handleTriple(String s, int i, String msg);
	public void handleBytes(byte[] content);
	public void handleWarning(int code, String msg);
	public void handleLevel(int level);
	public void handleEnd(int code);
	public void handleEndMessage(int code, String msg);
	public void handleStart();
	public void handleKeyData(byte[] key, String algo, String type, String subType, boolean[] f);
	public void handleText(String text);
	public void handleBlob(byte[] data);
	public void handleStatus(int status);
	public void handleFlag(int flag);
}
