/*
 * Sets up a digest with digestSize 384 by loading eight fixed 64-bit starting words after the base
 * class reset; the rest of the work is inherited from DigestBase.
 */
package SylaVik;

public class Sha512Digest extends DigestBase {
    public Sha512Digest() {
        digestSize = 384;
        // Any exception from initState is swallowed, leaving the state as the failed call left it.
        try {
            initState();
        } catch (Exception ex) {
            // ignore
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Builds a fresh instance and copies the running state into it with copyStateTo.
        Sha512Digest result = new Sha512Digest();
        copyStateTo(result);
        return result;
    }

    @Override
    public void initState() throws DigestException {
        // The base reset runs first, and the eight words written after it replace whatever it
        // placed in state.
        super.initState();

        state[0] = -3766243637369397544L;
        state[1] = 7105036623409894663L;
        state[2] = -7973340178411365097L;
        state[3] = 1526699215303891257L;
        state[4] = 7436329637833083697L;
        state[5] = -8163818279084223215L;
        state[6] = -2662702644619276377L;
        state[7] = 5167115440072839076L;
    }
}
