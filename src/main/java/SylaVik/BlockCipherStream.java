/*
 * Adapts CipherCore to BlockModeBase: the key is expanded into four words once at construction,
 * then each block is processed with those words, the round count and the mode.
 */
package SylaVik;

class BlockCipherStream extends BlockModeBase{

	private int[] keys = new int[4];
	private int numRounds = 32;
	private int mode = 0;
	

	BlockCipherStream(byte[] key, byte[] iv, int blockSize, int blockOfs, int nRounds, int mode){
		super(iv, 8, 8, blockSize, blockOfs);
		CipherCore.expandKey(key, keys);
		numRounds = nRounds;
		this.mode = mode;
		canEncrypt = true;
		canDecrypt = true;
	}

	@Override
	protected void transformBlock() throws Exception{
		CipherCore.processBlock(block, keys, numRounds, mode);
	}
	
}
