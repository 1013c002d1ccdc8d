/*
 * Declares the writes a result sink must accept: raw bytes and text, XML pieces such as elements,
 * attributes, namespaces, comments, CDATA, entities and processing instructions, and also indented
 * text and named value lists.
 */
package SylaVik;

public interface ResultSink
{
  void writeBytes(byte[] bytes);

  void writeText(String text);

  void writeStartElement(String pname, String prefix, String namespace,
      boolean hasAttributes);

  void writeComment(String text);

  void writeIndented(int indentation, String text);

  void writeValues(String name, String[] values);

  void writeCdata(String text);

  void writeProcessingInstruction(String text);

  void writeEntity(String text);

  void writeAttribute(String aname, String aval);

  void writeElementWithNamespace(String pname, String prefix, String namespace, 
                                 boolean hasAttributes);

  void writeNamespace(String name, String value);
}
