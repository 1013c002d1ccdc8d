/*
 * Declares a sink that results are written into: named or indexed strings and values, string and
 * flag arrays, key-value pairs, configuration tuples, binary entries, counts and raw records with
 * offset and length. Implementations decide how each write is stored or rendered; the interface
 * itself fixes no order of calls.
 */
package SylaVik;

public interface ResultSink2 {
   void writeIndexedString(int index, String value);

   void writeNamedIndexedString(String name, int index, String value);

   void writeIndexedValue(int index, String value);

   void writeIndex(int index);

   void writeIndexedLabel(int index, String label);

   void writeNamedString(String name, String value);

   void writeNamedStrings(String name, String[] values);

   void writeNamedFlags(String name, boolean[] flags);

   void writeNamedPairs(String name, String value, String[] keys, String[] values);

   void writeNamedConfig(String name, String first, String second, String third, String fourth, boolean flag);

   void writeBinaryEntry(byte[] data, String name, String type, String description, boolean[] flags);

   void writeName(String name);

   void writeCount(int count);

   void writeNamedIndexedValue(String name, int index, String value);

   void writeRecord(int index, long offset, int length, byte[] data);
}
