package SylaVik;

import java.util.LinkedHashMap;
import java.util.Map;

/** A connection's cached metadata (columns, script info) by key, the least recently used dropped past CacheLimits. */
public class MetadataCache extends LinkedHashMap<String, TimedCacheEntry> {
	public MetadataCache() {
		super(16, 0.75f, true);
	}

	/** The value cached under the key, or null when there is none or it is older than maxAgeSeconds (if above 0). */
	public synchronized Object getValue(String key, int maxAgeSeconds) {
		TimedCacheEntry entry = get(key.toLowerCase());
		return entry == null || (maxAgeSeconds > 0 && entry.isExpired(maxAgeSeconds)) ? null : entry.value;
	}

	public synchronized void putValue(String key, Object value) {
		TimedCacheEntry entry = new TimedCacheEntry();
		entry.timestamp = System.currentTimeMillis();
		entry.value = value;
		put(key.toLowerCase(), entry);
	}

	protected boolean removeEldestEntry(Map.Entry<String, TimedCacheEntry> eldest) {
		return CacheLimits.getLimit() > 0 && size() > CacheLimits.getLimit();
	}
}
