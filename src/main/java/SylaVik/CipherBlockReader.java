/*
 * Adapts CipherKeySchedule to CipherBlockBase: the key is set up once into word and byte
 * schedules, and each block is then transformed with both schedules.
 */
package SylaVik;

class CipherBlockReader extends CipherBlockBase {

	private int[] keyWords = new int[16];
	private byte[] keyBytes = new byte[16];
	private int rounds = 16;

	CipherBlockReader(byte[] key, byte[] initVector, int mode, int padding){
		super(initVector, 8, 8, mode, padding);
		// The round count returned by setupKey replaces the default of 16.
		rounds = CipherKeySchedule.setupKey(key, keyWords, keyBytes);
		canEncrypt = true;
		canDecrypt = true;
	}

	@Override
	protected void transformBlock() throws Exception{
		// Block modes 3 and 4 use the direct transform, all others the chained one.
		if (blockMode == 4 || blockMode == 3){
			CipherKeySchedule.processBlock(block, keyWords, keyBytes, rounds);
		}
		else{
			CipherKeySchedule.processChainedBlock(block, keyWords, keyBytes, rounds);
		}
	}

}
