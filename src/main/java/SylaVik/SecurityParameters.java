package SylaVik;

/** The client and server randoms of a TLS handshake. */
class SecurityParameters {
	byte[] clientRandom;
	byte[] serverRandom;

	SecurityParameters(byte[] clientRandom, byte[] serverRandom) {
		this.clientRandom = clientRandom;
		this.serverRandom = serverRandom;
	}
}
