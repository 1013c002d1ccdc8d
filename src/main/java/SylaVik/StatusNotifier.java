package SylaVik;

/** Receives an encoder's status reports. */
public interface StatusNotifier {
	void notifyStatus(int status, String message);

	void notifyCode(int code);
}
