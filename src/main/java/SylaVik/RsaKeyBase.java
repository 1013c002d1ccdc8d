package SylaVik;

import java.math.BigInteger;

/** RSA public key components and the key's password. */
class RsaKeyBase {
	BigInteger modulus;
	BigInteger exponent;
	String password = "";

	void setPassword(String password) {
		this.password = password == null ? "" : password;
	}
}
