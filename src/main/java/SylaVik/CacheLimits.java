package SylaVik;

/** How many entries a metadata cache keeps (set by a cache reset statement's limit); 0 means no limit. */
public class CacheLimits {
	private static int limit;

	public static void setLimit(int entries) {
		limit = entries;
	}

	public static int getLimit() {
		return limit;
	}
}
