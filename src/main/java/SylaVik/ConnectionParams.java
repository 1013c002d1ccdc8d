package SylaVik;

/** The proxy (proxyType http) or firewall (tunnel, socks4, socks5) the remote calls of a script go through. */
public class ConnectionParams {
	public String proxyType;
	public String autoDetect;
	public String host;
	public String user;
	public String password;
	public String port;
	public String authScheme;
	public String connectMode;
}
