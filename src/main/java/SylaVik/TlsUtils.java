/*
 * Holds the fixed byte constants for SSL 3 and TLS finished-message computation, and a helper that
 * joins two byte arrays.
 */
package SylaVik;

import java.nio.charset.StandardCharsets;

/** SSL 3 sender codes (RFC 6101), TLS finished labels (RFC 2246) and byte helpers. */
class TlsUtils {
	static final byte[] SSL3_SENDER_CLIENT = { 0x43, 0x4c, 0x4e, 0x54 };
	static final byte[] SSL3_SENDER_SERVER = { 0x53, 0x52, 0x56, 0x52 };
	static final byte[] CLIENT_FINISHED_LABEL = "client finished".getBytes(StandardCharsets.US_ASCII);
	static final byte[] SERVER_FINISHED_LABEL = "server finished".getBytes(StandardCharsets.US_ASCII);

	/**
	 * The result holds a's bytes followed by b's, so its length is the sum; e.g. 3 and 4 bytes
	 * give 7.
	 */
	static byte[] concat(byte[] a, byte[] b) {
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
