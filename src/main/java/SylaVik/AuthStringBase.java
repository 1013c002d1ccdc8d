package SylaVik;

/** Base of the SASL authentication string builders. */
class AuthStringBase {
	/** -1: the string is returned as it is; otherwise it is Base64 encoded. */
	public int encodingMode = 0;
}
