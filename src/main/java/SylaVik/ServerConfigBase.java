package SylaVik;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Configuration of a server component: local host and port, TLS settings and the "Name[=Value]"
 * configuration interface, with the lock its listener threads wait on and the error events.
 */
public abstract class ServerConfigBase {
	protected final Object lock = new Object();
	protected String localHost = "";
	protected final AtomicReference<String> hostSetting = new AtomicReference<>("");
	protected boolean sslEnabled = false;
	protected final Object configuration;
	protected final Object trace;
	private int localPort = 0;
	private int sslMode = 0;
	private Object certificate;

	protected ServerConfigBase(Object configuration, Object trace) {
		this.configuration = configuration;
		this.trace = trace;
	}

	/** Sets ("Name=Value") or queries ("Name") a configuration setting. */
	public String config(String setting) throws ServiceException {
		return applyConfig(new ConfigItem(setting));
	}

	protected String applyConfig(ConfigItem item) throws ServiceException {
		if (item.matches("LocalHost")) {
			if (item.isQuery())
				return getLocalHost();
			setLocalHost(item.getValue());
		}
		else if (item.matches("LocalPort")) {
			if (item.isQuery())
				return "" + getLocalPort();
			setLocalPort(Integer.parseInt(item.getValue().trim()));
		}
		else
			throw new ServiceException(105, "Unknown configuration setting.");
		return "";
	}

	public void setLocalPort(int port) throws ServiceException {
		if (port < 0 || port > 65535)
			throw new ServiceException(108, "Invalid port: " + port);
		localPort = port;
	}

	public int getLocalPort() {
		return localPort;
	}

	public void setLocalHost(String host) throws ServiceException {
		localHost = host;
		hostSetting.set(StringSplitter.normalize(host));
	}

	public String getLocalHost() {
		return localHost;
	}

	public void setSslEnabled(boolean enabled) {
		sslEnabled = enabled;
	}

	/** 0: the TLS certificate is optional; 1: it is required. */
	public int getSslMode() {
		return sslMode;
	}

	public void setSslMode(int mode) {
		sslMode = mode;
	}

	public Object getCertificate() {
		return certificate;
	}

	public void setCertificate(Object certificate) {
		this.certificate = certificate;
	}

	/** Checks the settings before the component starts; all current settings are valid. */
	protected void checkConfiguration() throws ServiceException {
	}

	/** Reports an error to {@link #onError}. */
	protected void fireError(int code, String message) {
		onError(code, message);
	}

	/** Event: an error happened in a listener or connection thread. */
	protected void onError(int code, String message) {
	}

	/** Hook for an exception raised while handling a connection. */
	protected void handleError(Exception e) {
	}

	public void handleError(StreamException e, Object id, Object state) {
		fireError(e.getErrorCode(), e.getMessage());
	}

	public void handleSecondaryKeyData(byte[] keyData, String address, String algorithm, String fingerprint, boolean[] abort) {
	}

	public void logMessage(String message) {
	}

	/** Waits a moment on the lock, releasing it meanwhile. */
	protected void waitBriefly() {
		synchronized (lock) {
			NetUtils.waitFor(lock, 50);
		}
	}
}
