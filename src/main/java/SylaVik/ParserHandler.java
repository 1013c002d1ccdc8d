/*
 * Callback interface a parser calls as it reports what it has parsed. An implementation gets one
 * method per kind of value: named values, flags, records, string entries, pairs, counts, blobs of
 * bytes, markers and labelled entities.
 */
package SylaVik;

/**
 * Callbacks for values reported by a parser.
 */
public interface ParserHandler
{
   public void onNamedValue(String name, int type, String value);

   public void onFlag(String name, int length, int offsetValue,
                      boolean bitSigned);

   public void onRecord(int type, String name, String value,
                        String length, String ownPadding, String typeString,
                        int lengthPrefix, int extraPrefix, String extraValue);

   public void onStringAt(int length, String size);

   public void onPair(String value1, String value2);

   public void onStringEntry(int lengthPrefix, String size);

   public void onCount(int length);

   public void onBlob(int length, long positionValue, int offsetValue,
                      byte[] value, boolean signed);

   public void onMarker(int value);

   public void onLabeled(int entity, String value);
}
