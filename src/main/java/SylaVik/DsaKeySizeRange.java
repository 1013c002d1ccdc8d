package SylaVik;

/** SizeRange under the name its callers use. */
public class DsaKeySizeRange extends SizeRange {
	public DsaKeySizeRange(int min, int max, int skip) {
		super(min, max, skip);
	}
}
