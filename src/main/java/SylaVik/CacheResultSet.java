/*
 * Reads rows, values and metadata straight from a JDBC result of the cache database; on close it
 * closes that result and releases its source.
 */
package SylaVik;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/** A result read from a cache or temp database: the database's own result set, read through. */
public class CacheResultSet extends JdbcResultSetBase {
	protected ResultSetSource source;
	protected ResultSet results;
	protected boolean metaDataIsReliable = true;

	public CacheResultSet(ResultSetSource source, ResultSet results) {
		this.source = source;
		this.results = results;
	}

	public void setMetaDataIsReliable(boolean reliable) {
		this.metaDataIsReliable = reliable;
	}

	@Override
	public boolean next() throws SQLException {
		// A null results set reads as having no rows, and the outcome of each step passes through
		// advance.
		return advance(results != null && results.next());
	}

	@Override
	protected Object getValue(int columnIndex) throws SQLException {
		return results.getObject(columnIndex);
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		return results.getMetaData();
	}

	@Override
	public void close() throws SQLException {
		// Both steps are skipped once closed is set, and the finally releases the source even when
		// closing results throws.
		if (!closed) {
			try {
				if (results != null) {
					results.close();
				}
			} finally {
				source.release();
			}
		}
		super.close();
	}
}
