/*
 * Cipher on 8-byte blocks that expands its key into three 32-entry schedules and passes each
 * buffered block, with all three schedules, to a shared helper; the base class receives the IV,
 * mode and padding.
 */
package SylaVik;

class KeyScheduledCipher extends BlockModeBase {

	private int[] keySchedule1;
	private int[] keySchedule2;
	private int[] keySchedule3;

	KeyScheduledCipher(byte[] key, byte[] iv, int mode, int padding) {
		super(iv, 8, 8, mode, padding);
		keySchedule1 = new int[32];
		keySchedule2 = new int[32];
		FeistelRound.expandKey(key, 0, keySchedule1);
		FeistelRound.expandKey(key, 8, keySchedule2);

		// A 24-byte key has its own third part; otherwise the first part is reused.
		if (key.length == 24) {
			keySchedule3 = new int[32];
			FeistelRound.expandKey(key, 16, keySchedule3);
		} else {
			keySchedule3 = keySchedule1;
		}

		// Setting both base-class flags here means no separate keying call is needed before blocks
		// are processed.
		this.initialized = true;
		this.keyed = true;
	}

	@Override
	protected void processBlock() throws Exception {
		BlockCipherHelper.encryptBlock(buffer, keySchedule1, keySchedule2, keySchedule3);

	}
}
