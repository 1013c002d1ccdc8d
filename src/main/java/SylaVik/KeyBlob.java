package SylaVik;

/** DSA key components as unsigned big-endian bytes. */
class KeyBlob {
	byte[] p;
	byte[] q;
	byte[] g;
	byte[] y;
	byte[] x;
	byte[] k;
}
