/*
 * Callbacks an HTTP request raises; HttpRequester's fireEvents calls onCookie and onContent. Every
 * method has an empty default, so an implementation overrides only what it uses.
 */
package SylaVik;

/** The events of {@link HttpRequester}. */
public interface HttpListener {
	default void onInfo(int code, String message) {
	}

	default void onEvent(String eventId, int code, String message) {
	}

	default void onWarning(int code, String message) {
	}

	default void onProgress(int percent) {
	}

	default void onError(int code, String message) {
	}

	default void onProperty(String name, String value) {
	}

	default void onText(String text) {
	}

	default void onFlag(String name, boolean[] value) {
	}

	default void onCount(int count) {
	}

	default void onRecord(String id, int count, String message) {
	}

	default void onCookie(String name, String value, String domain, String path, String expiration, boolean secure) {
	}

	/**
	 * fireEvents passes a new one-element cancel array with each answer.
	 */
	default void onContent(byte[] content, String contentType, String contentDisposition, String etag, boolean[] cancel) {
	}

	default void onBlock(int total, long totalBlock, int blockNum, byte[] block) {
	}
}
