/*
 * Declares nineteen write callbacks, each taking names, indexes, flags, bytes or values. None
 * returns a value or declares a checked exception, so how output and failures are handled is up to
 * each implementation.
 */
package SylaVik;

public interface XmlWriter {
    public void writeCode(int code, String message);

    public void writeField(String name, int fieldNumber, String value);

    public void writeIndex(int index, String name);

    public void writeAttribute(String elementName, String attributeName);

    /**
     * flags is passed as an array; its length and meaning are left to the implementation.
     */
    public void writeFlags(String name, boolean[] flags);

    /**
     * Takes the name, type, label and value attribute texts in that order, plus a usePrefix flag;
     * the interface sets no rule for null arguments.
     */
    public void writeEntry(String elementName, String nameAttr, String typeAttr, String labelAttr, String valueAttr, boolean usePrefix);

    public void writeNumbered(String elementName, int number, String value);

    public void writeBytes(byte[] data);

    public void writeAlias(String alias);

    public void writeOption(String elementName, String alias, String text, boolean isDefault);

    public void writeAmount(String elementName);

    public void writeIndexed(int index, String name);

    public void writeList(String separator, String[] items);

    public void writeAnnotation(String text);

    public void writeAnnotated(String elementName);

    public void writeQuoted(String name);

    public void writeNamed(String elementName, String text);

    public void writeFlagged(String elementName, String flag, String type, boolean flag2);

    public void writeValue(String elementName, String value);
}
