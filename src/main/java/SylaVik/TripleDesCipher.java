/*
 * Encrypts or decrypts 8-byte blocks with three key schedules expanded from consecutive 8-byte
 * slices of the key. processBlock works on the base class's current block, encrypting for modes 3
 * and 4 and decrypting for every other mode.
 */
package SylaVik;

class TripleDesCipher extends CipherBlockBase {
	private int[] key1Schedule;
	private int[] key2Schedule;
	private int[] key3Schedule;

	TripleDesCipher(byte[] k, byte[] v, int m, int p) {
		super(v, 8, 8, m, p);
		this.key1Schedule = new int[32];
		this.key2Schedule = new int[32];
		this.key3Schedule = new int[32];

		FeistelRound.expandKey(k, 0, this.key1Schedule);
		FeistelRound.expandKey(k, 8, this.key2Schedule);
		// a 16-byte key reuses the first key as the third
		if (k.length == 24) {
			this.key3Schedule = new int[32];
			FeistelRound.expandKey(k, 16, this.key3Schedule);
		} else {
			this.key3Schedule = this.key1Schedule;
		}

		this.keyReady = true;
		this.ivReady = true;
	}

	@Override
	protected void processBlock() throws Exception {
		if (this.mode == 4 || this.mode == 3) {
			BlockCipherHelper.encryptBlock(this.block, this.key1Schedule, this.key2Schedule,
					this.key3Schedule);
		} else {
			BlockCipherHelper.decryptBlock(this.block, this.key1Schedule, this.key2Schedule,
					this.key3Schedule);
		}
	}
}
