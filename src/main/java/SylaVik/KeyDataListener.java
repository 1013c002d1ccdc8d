package SylaVik;

/** Told of a peer's certificate; sets accept[0] to accept it. */
interface KeyDataListener {
	void handleKeyData(byte[] data, String type, String name, String address, boolean[] accept);
}
