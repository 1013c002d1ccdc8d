package SylaVik;

/**
 * How every CACHE statement on a connection caches, from its CacheOptions property: a comma-separated list of the
 * options a CACHE ... WITH clause takes (Truncate, DropExisting, AppendOnly, UniqueKeys, ContinueOnError).
 */
public class CacheInfo {
	private final String options;

	public CacheInfo(String options) {
		this.options = options == null ? "," : "," + options.replace(" ", "").toUpperCase() + ",";
	}

	private boolean has(String option) {
		return options.contains("," + option + ",");
	}

	public boolean isTruncate() {
		return has("TRUNCATE");
	}

	public boolean isDropExisting() {
		return has("DROPEXISTING");
	}

	public boolean isAppendOnly() {
		return has("APPENDONLY");
	}

	public boolean isUniqueKeys() {
		return has("UNIQUEKEYS");
	}

	public boolean isContinueOnError() {
		return has("CONTINUEONERROR");
	}
}
