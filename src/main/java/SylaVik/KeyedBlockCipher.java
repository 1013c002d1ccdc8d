package SylaVik;

/**
 * The key is expanded once in the constructor, and every block reuses the resulting schedule.
 */
class KeyedBlockCipher extends BlockModeBase {

	/** Key schedule derived from the key */
 	private int[] subkeys = new int[16];
 	 
 	/** Internal key buffer for schedule traversal */
 	private byte[] keyBuffer = new byte[16];	

	/** Round count returned by the key expansion */
	private int roundCount = 16;

	KeyedBlockCipher( byte[] key, byte[] iv, int mode, int padding ) {

		super( 	iv, 8, 8, 
				mode, padding );
		// The schedule is filled before the ready flags are set, because cipherBlock reads
		// subkeys, keyBuffer and roundCount.
		roundCount = CipherKeySchedule.expandKey( key, subkeys, keyBuffer );
		keyReady = true;
		cipherReady = true;
	}

	/**
		Transforms the current block with the key schedule.
	*/	
	@Override
	protected void cipherBlock( ) throws Exception {
	
		CipherKeySchedule.cipherBlock( block, subkeys, keyBuffer, roundCount );
	}
}
