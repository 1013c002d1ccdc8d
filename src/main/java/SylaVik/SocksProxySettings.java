package SylaVik;

/** The firewall settings: {@link ProxySettings} with the firewall type (TUNNEL, SOCKS4, SOCKS5). */
public class SocksProxySettings extends ProxySettings {
	private String type = "TUNNEL";

	public SocksProxySettings() {
	}

	public SocksProxySettings(String host, int port, String user, String password) {
		super(host, port, user, password);
	}

	public void setType(String type) {
		this.type = StringUtil.isEmpty(type) ? "TUNNEL" : type.trim().toUpperCase();
	}

	public String getType() {
		return type;
	}

	public boolean isTunnel() {
		return type.equals("TUNNEL");
	}

	/** The firewall type by number: 1 TUNNEL, 2 SOCKS4, 3 SOCKS5. */
	public void setType(int type) {
		setType(type == 2 ? "SOCKS4" : type == 3 ? "SOCKS5" : "TUNNEL");
	}
}
