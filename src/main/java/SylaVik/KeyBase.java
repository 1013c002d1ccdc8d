package SylaVik;

import java.math.BigInteger;

/** DSA key components (k: an extra component some formats carry) and the key's password. */
class KeyBase {
	BigInteger p;
	BigInteger q;
	BigInteger g;
	BigInteger y;
	BigInteger x;
	BigInteger k;
	String password = "";

	void setPassword(String password) {
		this.password = password == null ? "" : password;
	}

	void initKey(String password) {
		setPassword(password);
	}

	void applyPassword(String password) {
		setPassword(password);
	}
}
