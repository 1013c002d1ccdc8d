package SylaVik;

/** RSA key components as unsigned big-endian bytes. */
class RsaKeyParams {
	byte[] modulus;
	byte[] privateExponent;
	byte[] publicExponent;
	byte[] primeP;
	byte[] primeQ;
	byte[] primeExponentP;
	byte[] primeExponentQ;
	byte[] crtCoefficient;
}
