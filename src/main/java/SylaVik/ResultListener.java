/*
 * Declares the callbacks a receiver implements to observe a result source: properties, requests,
 * flags, callbacks, codes, messages, data chunks, level changes, warnings, status and errors. Each
 * method returns void.
 */
package SylaVik;

public interface ResultListener
{
	public void onProperty( String name, String value );
    public void onRequest( String protocol, String method, String resource, String serverVersion, String clientVersion, boolean close );
    public void onFlags( String string, boolean[] flags ); 
    public void onCallback( String channel, int logLevel, String module ); 
    public void onCode( int code ); 
    public void onMessage( int senderId, String message ); 
    public void onData( int originId, long id, int length, byte[] data );
    public void onLevel( int level );
    public void onWarning( int warning, String message );
    public void onStatus( int status );
    public void onError( int code, String message );
}
