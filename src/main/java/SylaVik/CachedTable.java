package SylaVik;

/** A table held in the cache since its timestamp; it expires after expirySeconds (never when 0). */
public class CachedTable extends TimedCacheEntry {
	private final int expirySeconds;

	public CachedTable(String name, int expirySeconds) {
		this.value = name;
		this.timestamp = System.currentTimeMillis();
		this.expirySeconds = expirySeconds;
	}

	public boolean isExpired() {
		return expirySeconds > 0 && isExpired(expirySeconds);
	}
}
