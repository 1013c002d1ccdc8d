/*
 * Wraps a result set so the caller can watch it being read. next pulls each row from the source
 * and passes it to onRow; when the source runs out it reports success, and when the source or a
 * callback throws it reports failure and rethrows as SQLException. The ended flag lets onEnd fire
 * at most once, so a close after a normal end does not report failure as well. Values, metadata
 * and counts are read straight from the source.
 */
package SylaVik;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Reads another result set through, handing each row to onRow (the source, as DataRow) and the
 * outcome (Boolean: all rows read without error) to onEnd once, at the end or on close.
 */
public class ProxyResultSet extends JdbcResultSetBase {
	protected JdbcResultSetBase source;
	protected Callback onRow;
	protected Callback onEnd;
	protected InternalConnection connection;
	private boolean ended;

	public ProxyResultSet(JdbcResultSetBase source, Callback onRow, Callback onEnd, InternalConnection connection) {
		this.source = source;
		this.onRow = onRow;
		this.onEnd = onEnd;
		this.connection = connection;
		this.properties = source.properties;
	}

	@Override
	public boolean next() throws SQLException {
		boolean hasRow;
		try {
			hasRow = source.next();
			if (hasRow && onRow != null) {
				onRow.invoke(source);
			}
		} catch (Exception e) {
			// Report failure before rethrowing; if onEnd itself throws here, its exception
			// replaces the original one.
			end(false);
			throw e instanceof SQLException ? (SQLException) e : new JdbcException(e.getMessage(), e);
		}
		if (!hasRow) {
			end(true);
		}
		return advance(hasRow);
	}

	private void end(boolean success) throws SQLException {
		if (ended) {
			return;
		}
		// Set before the callback runs, so close does not call a failing onEnd a second time.
		ended = true;
		try {
			if (onEnd != null) {
				onEnd.invoke(Boolean.valueOf(success));
			}
		} catch (Exception e) {
			throw e instanceof SQLException ? (SQLException) e : new JdbcException(e.getMessage(), e);
		}
	}

	@Override
	protected Object getValue(int columnIndex) throws SQLException {
		return source.getValue(columnIndex);
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		return source.getMetaData();
	}

	@Override
	public int getResultCount() {
		return source.getResultCount();
	}

	@Override
	public void close() throws SQLException {
		try {
			// After a normal end this call does nothing; the finally block closes the source even
			// when onEnd throws.
			end(false);
		} finally {
			source.close();
			super.close();
		}
	}
}
