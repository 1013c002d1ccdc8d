/*
 * Callbacks for an HTTP exchange, covering connection state, status, headers, redirects,
 * certificates, cookies and transfer progress. Each method has an empty default, so a listener
 * overrides only the events it handles.
 */
package SylaVik;

/** The events of {@link SoapHttpRequest}. */
public interface HttpEventListener {
	default void onConnected(int code, String text) {
	}

	default void onConnectionStatus(String event, int code, String text) {
	}

	default void onDisconnected(int code, String text) {
	}

	default void onError(int code, String text) {
	}

	default void onStatus(String version, int code, String text) {
	}

	default void onHeader(String name, String value) {
	}

	/**
	 * accept is an array so that the listener can write its answer into it.
	 */
	default void onRedirect(String location, boolean[] accept) {
	}

	default void onCertificate(byte[] cert, String subject, String issuer, String status, boolean[] accept) {
	}

	default void onMessage(String text) {
	}

	default void onCookie(String name, String value, String expires, String domain, String path, boolean secure) {
	}

	default void onStartTransfer(int direction) {
	}

	default void onTransfer(int direction, long count, int percent, byte[] data) {
	}

	default void onEndTransfer(int direction) {
	}
}
