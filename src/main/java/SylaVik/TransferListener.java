/*
 * Callbacks for text messages and for data blobs, with a writable flag array.
 */
package SylaVik;

public interface TransferListener {
  public void onMessage(String msg, String id);
  public void onData(String vId, byte[] blob, String vType1, String vHost1, String vPort1, boolean[] cancelBlob);
}
