package SylaVik;

/** HTTP settings of a remote feed (by its URL in ExecutionContext.configs; -1: not set). */
public class FeedConfig {
	public String label;
	public String labelSuffix;
	public String username;
	public String password;
	public int port = -1;
	public String method;
	public int timeout = -1;
	public String proxyHost;
	public int proxyPort = 80;
	public int proxyAuthScheme = -1;
	public String proxyUser;
	public String proxyPassword;
	public int proxyTimeout;
}
