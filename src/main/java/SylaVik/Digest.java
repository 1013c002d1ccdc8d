package SylaVik;

/** RandomSource under the name its callers use; process is update with a copy to the output. */
class Digest extends RandomSource {
	Digest(String algorithm) {
		super(algorithm);
	}

	static Digest getInstance(String algorithm) {
		return new Digest(algorithm);
	}

	int process(byte[] b, int off, int len, byte[] out, int outOff) {
		return update(b, off, len, out, outOff);
	}
}
