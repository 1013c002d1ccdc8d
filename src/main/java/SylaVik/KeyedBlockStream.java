package SylaVik;

class KeyedBlockStream extends BlockModeBase
{
    private int[] keySchedule = new int[32];

    KeyedBlockStream( byte[] abKey, byte[] iv, int padding, int hmac)
    {
        super(iv, 8, 8, padding, hmac);
        FeistelRound.expandKey(abKey, 0, keySchedule);
        keySet = true;
        ivSet = true;
    }

    @Override
    protected void processBlock() throws Exception
    {
        FeistelRound.transformBlock(block, keySchedule);
    }
}
