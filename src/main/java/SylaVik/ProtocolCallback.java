/*
 * Callback interface through which protocol code reports back. It covers numbered log messages,
 * warnings and errors, reports of table info, columns, binary data, documents and text, and a
 * flush. Every method returns void, so an implementation can only respond through its own state or
 * by throwing.
 */
package SylaVik;

public abstract interface ProtocolCallback
{
  public abstract void logMessage(int paramInt, String paramString);

  public abstract void logMessageWithSource(String paramString1, int paramInt, String paramString2);

  public abstract void logWarning(int paramInt, String paramString);

  public abstract void logError(int paramInt, String paramString);

  public abstract void reportTableInfo(String paramString1, String paramString2, String paramString3, String paramString4, int paramInt1, int paramInt2, int paramInt3, String paramString5, int[] paramArrayOfInt);

  public abstract void reportColumn(String paramString1, int paramInt1, int paramInt2, String paramString2);

  public abstract void reportBinaryData(int paramInt1, byte[] paramArrayOfByte, int paramInt2, int paramInt3, String paramString1, String paramString2, int paramInt4);

  public abstract void flush();

  public abstract void reportDocument(byte[] paramArrayOfByte, String paramString1, String paramString2, String paramString3, boolean[] paramArrayOfBoolean);

  public abstract void reportText(String paramString);
}
