/*
 * Callback interface for receiving status messages and decoded data along with file details.
 */
package SylaVik;

public interface DataSink 
{
  public void onStatus(String message);
  public void onData(byte[] data, String fileName, String fileType,	String mimeType, boolean[] encodings);
}
