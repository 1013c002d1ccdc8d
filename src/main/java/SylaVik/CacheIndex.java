package SylaVik;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The index of cached tables kept at IndexLocation (a file, or cache.index in a folder): for each table its key
 * columns and the schema Location it was read with.
 */
public class CacheIndex {
	private final File file;
	private final String location;

	public CacheIndex(String indexLocation, String location) {
		File path = new File(indexLocation);
		this.file = path.isDirectory() ? new File(path, "cache.index") : path;
		this.location = location == null ? "" : location;
	}

	public synchronized void addTable(String table, KeyDescriptor key) throws IOException {
		Properties index = new Properties();
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				index.load(in);
			}
		}
		index.setProperty(table, String.join(",", key.getKeys()) + ";" + location);
		try (OutputStream out = new FileOutputStream(file)) {
			index.store(out, "Cached tables: key columns;location");
		}
	}
}
