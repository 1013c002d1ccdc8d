package SylaVik;

/** An included script: its path, its directory and, once loaded, its parsed tags. */
public class IncludeCacheEntry {
	public String path;
	public String base;
	public Script script;
	public TagAttributes root;

	public IncludeCacheEntry(String path, String base) {
		this.path = path;
		this.base = base;
	}

	public void load() throws RsbException {
		script = Script.parse(AttributeUtil.readText(null, path), base);
		root = script.root;
	}
}
