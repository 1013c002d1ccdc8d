/*
 * Plugs the key setup and block routine of IdeaKeyOps into BlockModeBase. The subkeys and tables
 * are filled once in the constructor and only read afterwards.
 */
package SylaVik;

class IdeaCbcCipher extends BlockModeBase {
    private int[] subKeys = new int[40];
    private int[] tables = new int[1024];

    IdeaCbcCipher(byte[] key, byte[] iv, int mode, int padding) {
        super(iv, 16, 16, mode, padding);

        IdeaKeyOps.setupKey(key, subKeys, tables);
        canTransformMultipleBlocks = true;
        canReuseTransform = true;
    }

    @Override
    protected void processBlock() throws Exception {
        // Transforms the inherited block buffer in place.
        IdeaKeyOps.cryptBlock(block, subKeys, tables);
    }
}
