package SylaVik;

/** The decrypting side of the block modes (the hook still runs the forward cipher in OFB and CFB). */
abstract class CipherBlockBase extends BlockModeBase {
	protected CipherBlockBase(byte[] iv, int blockSize, int feedbackSize, int mode, int padding) {
		super(iv, blockSize, feedbackSize, mode, padding);
		encrypting = false;
	}
}
