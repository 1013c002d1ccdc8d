package SylaVik;

/** SizeRange under the name its callers use. */
public class KeySizeRange extends SizeRange {
	public KeySizeRange(int min, int max, int skip) {
		super(min, max, skip);
	}
}
