package SylaVik;

/**
 * The events of an {@link HttpClient}: {@link ResultListener}'s (onCode: the status code,
 * onProperty: a response header) and onInfo. A listener need not take onStatus(int).
 */
public interface ExecutionListener extends ResultListener {
	@Override
	default void onStatus(int status) {
	}

	void onInfo(String event, int code, String description);
}
