package SylaVik;

/** BlockModeBase under the name its callers use. */
abstract class BlockCipherBase2 extends BlockModeBase {
	protected BlockCipherBase2(byte[] iv, int blockSize, int feedbackSize, int mode, int padding) {
		super(iv, blockSize, feedbackSize, mode, padding);
	}
}
