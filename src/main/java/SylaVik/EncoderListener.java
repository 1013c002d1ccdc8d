package SylaVik;

/** Listener of a {@link Base64Encoder}. */
public interface EncoderListener {
	void onStatus(int status, String message);

	void onCode(int code);
}
