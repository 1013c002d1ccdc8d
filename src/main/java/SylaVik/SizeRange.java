package SylaVik;

/** Legal sizes in bits: min to max in steps of skip (skip 0: min only). */
public class SizeRange {
	int min;
	int max;
	int skip;

	public SizeRange(int min, int max, int skip) {
		this.min = min;
		this.max = max;
		this.skip = skip;
	}

	boolean contains(int bits) {
		if (bits < min || bits > max)
			return false;
		return skip == 0 ? bits == min : (bits - min) % skip == 0;
	}

	static boolean contains(SizeRange[] ranges, int bits) {
		for (int i = 0; ranges != null && i < ranges.length; i++)
			if (ranges[i].contains(bits))
				return true;
		return false;
	}
}
