/*
 * A callback interface for reporting parsed events: reply and error codes with text, tagged and
 * named replies, headers, flags, addresses, message bodies, raw lines, counts, and data blocks
 * with an index, position and size.
 */
package SylaVik;

public abstract interface MessageSink
{
  public abstract void handleReply(int code, String text);
  
  public abstract void handleTaggedReply(String tag, int code, String text);
  
  public abstract void handleError(int code, String text);
  
  public abstract void handleCode(int code);
  
  public abstract void handleWarning(int code, String text);
  
  public abstract void handleHeader(String name, String value);
  
  public abstract void handleFlags(String name, boolean[] flags);
  
  public abstract void handleAddress(String part1, String part2, String part3, String part4, String part5, boolean flag);
  
  public abstract void handleBody(byte[] data, String part1, String part2, String part3, boolean[] flags);
  
  public abstract void handleLine(String line);
  
  public abstract void handleCount(int count);
  
  public abstract void handleNamedReply(String name, int code, String text);
  
  public abstract void handleData(int index, long position, int size, byte[] data);
  
  public abstract void handleResult(int code);
}
