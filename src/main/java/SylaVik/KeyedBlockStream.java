/*
 * Block-mode cipher over 8-byte blocks that marks its key and IV as set at construction. Each
 * block runs through FeistelRound.transformBlock with a 32-entry schedule expanded once from the
 * key.
 */
package SylaVik;

class KeyedBlockStream extends BlockModeBase
{
    private int[] keySchedule = new int[32];

    KeyedBlockStream( byte[] key, byte[] iv, int mode, int padding)
    {
        super(iv, 8, 8, mode, padding);
        FeistelRound.expandKey(key, 0, keySchedule);
        keySet = true;
        ivSet = true;
    }

    @Override
    protected void processBlock() throws Exception
    {
        FeistelRound.transformBlock(block, keySchedule);
    }
}
