/*
 * Callbacks for connection, status, data chunks with a last-chunk flag, disconnection, errors and
 * readiness.
 */
package SylaVik;

public interface XmlEventHandler
{
  void onConnected(int code, String description);

  void onStatus(String event, int code, String description);

  void onData(byte[] data, boolean last);

  void onDisconnected(int code, String description);

  void onError(int code, String description);

  void onReady();
}
