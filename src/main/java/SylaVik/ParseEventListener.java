/*
 * Callback interface for a streaming parser. Implementers receive raw value bytes, string and
 * number values, element, array and object boundaries, arrays of values, key/value pairs, and the
 * start and end of paths.
 */
package SylaVik;

public abstract interface ParseEventListener
{
    public abstract void onBytes( byte[] data );

    public abstract void onStringValue( String value );

    public abstract void onStartElement( String namespace, String prefix, String name, boolean empty);

    public abstract void onEndElement( String name );

    public abstract void onNumber( int type, String value );

    public abstract void onArrayValues( String name, String[] values );

    public abstract void onStartArray( String name );

    public abstract void onEndArray( String name );

    public abstract void onStartObject( String name );

    public abstract void onKeyValue( String key, String value );

    public abstract void onStartPath( String path, String name, String value,
        boolean empty);

    public abstract void onEndPath( String path, String name );
}
