/*
 * Proxy connection settings: host, port, timeout, credentials, an authentication scheme code and a
 * header string derived from them. Setting the user or password recomputes the header, which is
 * built only under the basic scheme with both credentials present. setAuthScheme clears the
 * credentials and header, so it must come before setUser and setPassword.
 */
package SylaVik;

public class ProxySettings extends ProxySettingsBase
{
    /**
     * Scheme codes stored in authScheme; updateAuthHeader builds a header only for AUTH_BASIC.
     */
    public static final int AUTH_BASIC = 0;
    
    public static final int AUTH_DIGEST = 1;
    
    public static final int AUTH_NTLM = 2;
    
    public static final int AUTH_KERBEROS = 3;
    
    public static final int AUTH_NEGOTIATE = 4;
    
    public static final int AUTH_CERTIFICATE = 5;
    
    public static final int AUTH_CUSTOM = 6;
    
    public String authHeader = "";
    private String password = "";
    private int port = 80;
    private String host = "";
    private int connectionTimeout = 0;
    private String user = "";
    private int authScheme = 0;
    private boolean autoDetect = false;

    public ProxySettings()
    {
    }

    public ProxySettings( String host, int port )
    {
        // Uses empty credentials, a timeout of 0 and auto detection off.
        this( host, port, "", "", 0, false );
    }

    public ProxySettings( String host, int port, String user, String password )
    {
        this( host, port, user, password, 0, false);
    }

    public ProxySettings( String host, int port, String user, String password,
        int timeout, boolean autoDetect )
    {
        // The user is set after the password, so under the default basic scheme the header is
        // built once both are present, e.g. from user "u" and password "p" by encoding "u:p".
        // Passing autoDetect true throws after the other fields are set.
        setHost( host );
        setPassword( password );
        setPort( port );
        setConnectionTimeout( timeout );
        setUser( user );
        setAutoDetect( autoDetect );
    }

    public int getAuthScheme()
    {
        return authScheme;
    }

    public String getAuthHeader()
    {
        return authHeader;
    }

    public String getPassword()
    {
        return password;
    }

    public int getPort()
    {
        return port;
    }

    public String getHost()
    {
        return host;
    }

    public int getConnectionTimeout()
    {
        return connectionTimeout;
    }

    public String getUser()
    {
        return user;
    }

    public boolean isAutoDetect()
    {
        return autoDetect;
    }

    public void setAuthScheme( int scheme )
    {
        authScheme = scheme;
        // The credentials and header are cleared, so they must be supplied again after the scheme
        // changes.
        authHeader = "";
        password = "";
        user = "";
    }

    public void setCustomAuthHeader( String header )
    {
        // The header is stored as given, with null becoming "", and the scheme value becomes 2. A
        // later setUser or setPassword with an empty value clears this header; non-empty values
        // leave it, because scheme 2 builds nothing.
        authHeader = (header == null ? "" : header);
        authScheme = 2;
    }

    public void setPassword( String value )
    {
        password = CodecUtil.nullToEmpty( value );
        updateAuthHeader();
    }

    public void setPort( int value )
    {
        port = value;
    }

    public void setHost( String value )
    {
        // A null host is stored as "".
        host = (value != null ? value : "");
    }

    public void setConnectionTimeout( int value )
    {
        connectionTimeout = value;
    }

    public void setUser( String value )
    {
        user = CodecUtil.nullToEmpty( value );
        updateAuthHeader();
    }

    public void setAutoDetect( boolean value )
    {
        if( value )
        {
            // Only false is accepted; true always throws error 702 with the product name.
            throw new ExceptionUtils( 702, "Automatic proxy detection functionality is not available in " + getProductName() + "." );
        }

        autoDetect = value;
    }

    private void updateAuthHeader()
    {
        // An empty user or password clears the header under every scheme, including a custom
        // header.
        if( (user.length() == 0) || (password.length() == 0) )
        {
            authHeader = "";
            return;
        }
        
        switch(authScheme)
        {
            case AUTH_BASIC:
                authHeader = ("Basic " + CodecUtil.encode( CodecUtil.ENCODING_BASE64, user + ":" + password ) );
                break;
            // Every other scheme value leaves authHeader unchanged.
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            default:
        }
    }
    
    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        return super.clone();
    }
}
