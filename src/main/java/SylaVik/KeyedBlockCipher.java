package SylaVik;

class KeyedBlockCipher extends BlockModeBase {

	/** Key schedule derived from the key */
 	private int[] subkeys = new int[16];
 	 
 	/** Internal key buffer for schedule traversal */
 	private byte[] keyBuffer = new byte[16];	

	/** Round count returned by the key expansion */
	private int roundCount = 16;

	KeyedBlockCipher( byte[] obj_key, byte[] obj_iv, int inrSize, int putSize ) {

		super( 	obj_iv, 8, 8, 
				inrSize, putSize );
		roundCount = CipherKeySchedule.expandKey( obj_key, subkeys, keyBuffer );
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
