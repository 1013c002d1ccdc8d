/*
 * Keeps the server configuration and request id for a connection's event callbacks, each of which
 * does nothing unless overridden.
 */
package SylaVik;

/** A secured connection of a server component and its events. */
abstract class ConnectionHandler {
	protected final ServerConfigBase config;
	protected final Object requestId;

	protected ConnectionHandler(ServerConfigBase config, Object requestId) {
		this.config = config;
		this.requestId = requestId;
	}

	/**
	 * abort is a one-element array, so an override can answer through abort[0].
	 */
	public void handleKeyData(byte[] encodedKeyData, String addr, String alg, String sessionFingerprint, boolean[] abort) {
	}

	public void handleSecondaryKeyData(byte[] encodedKeyData, String addr, String alg, String sessionFingerprint, boolean[] abort) {
	}

	public void handleText(String message) {
	}

	public void handleError(StreamException e, Object id, Object state) {
	}
}
