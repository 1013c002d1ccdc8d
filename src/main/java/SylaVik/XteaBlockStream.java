/*
 * Block cipher stage that runs XTEA on 8-byte blocks with a four-word key and a set number of
 * rounds. The mode chosen in the base class decides whether each block is encrypted or decrypted.
 */
package SylaVik;

class XteaBlockStream
	extends CipherBlockBase
{

	/**
	 * Filled from the key bytes by loadKeyWords in the constructor.
	 */
	private int keys[] = new int[4];
	private int rounds = 32;



	XteaBlockStream(byte[] key, byte[] iv, int cipherMode, int bigEndian, int rounds)
	{
		super(iv, 8, 8, cipherMode, bigEndian);
		XteaCipher.loadKeyWords(key, keys);
		this.rounds = rounds;
		// The key and IV are both supplied at construction, so the instance is marked ready for
		// both. The rounds argument replaces the default of 32.
		hasKey = true;
		hasIv = true;
	}



	@Override
	protected void processBlock()
	  throws Exception
	{

		// modes 4 and 3 encrypt, every other mode decrypts
		if (mode == 4 || mode == 3)
			XteaCipher.encipher(block, keys, rounds);
		else
			XteaCipher.decipher(block, keys, rounds);
	}



}
