/*
 * Callbacks of a telnet session: option negotiation (do, dont, will, wont), subnegotiation bytes,
 * incoming data, single commands, notices, failures, errors and session end.
 */
package SylaVik;

/** Events of a {@link TelnetSession}. */
public interface TelnetListener {
	void onByte(int command);

	void onNotice(int code, String message);

	void onSession(String key, int timeout, String txid);

	void onFailure(int code, String message);

	void onData(byte[] data);

	void onDo(int option);

	void onDont(int option);

	void onWill(int option);

	void onWont(int option);

	void onError(int code, String message);

	void onEnd();

	void onSubnegotiation(byte[] data);
}
